/*
 * Builds and sends SOAP requests for subclasses and keeps the last HTTP status. The constructor
 * that takes a context fills the endpoint and header fields from string resources. PostData wraps
 * the method's fields in an envelope with those headers and posts it, while PostUrl and GetUrl
 * call plain URLs. All three go through Send, which applies the resource timeout, reads the whole
 * body into memory, records the response code and message, and throws for codes of 400 and above.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;
import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.EscapeChars;
import org.xml.sax.SAXException;

/**
 * SOAP client that every *Methods class extends. The endpoint and header settings come from the
 * webservice_* string resources; subclasses may replace them after this constructor runs.
 * Result and info start as "" and are never null.
 */
public class WebServiceBase {
	/**
	 * These public settings are read by PostData and CreateSoapData. The no-argument constructor
	 * leaves them all "", so Url must be set before any request.
	 */
	public String Url = "";
	public String Domain = "";
	public String NameSpace = "";
	public String ClassName = "";
	public String InterfaceName = "";
	public String HeaderClientInfo = "";
	public String HeaderLogLevel = "";
	public String AccessGuid = "";
	public String AccessLanguage = "";
	public String AccessUserName = "";
	public String AccessAccessId = "";
	public String AccessHostId = "";

	/**
	 * Null after the no-argument constructor; in that case Send sets no timeouts.
	 */
	private Context _context = null;
	private String _token = "";
	private String _result = "";
	private String _info = "";
	/**
	 * Written by each Send as soon as a response code arrives; it stays 0 until then.
	 */
	private int _httpResponseCode = 0;
	private String _httpResponseMessage = "";

	public WebServiceBase() {
	}

	public WebServiceBase(Context context, String token) {
		_context = context;
		_token = token;
		Url = context.getString(R.string.webservice_Url);
		Domain = context.getString(R.string.webservice_Domain);
		NameSpace = context.getString(R.string.webservice_Namespace);
		ClassName = context.getString(R.string.webservice_ClassName);
		InterfaceName = context.getString(R.string.webservice_Interface);
		HeaderClientInfo = context.getString(R.string.webservice_ClientInfo);
		HeaderLogLevel = context.getString(R.string.webservice_LogLevel);
		AccessGuid = context.getString(R.string.webservice_GUID);
		AccessLanguage = context.getString(R.string.webservice_Language);
		AccessUserName = context.getString(R.string.webservice_AccessUserName);
		AccessAccessId = context.getString(R.string.webservice_AccessId);
		AccessHostId = context.getString(R.string.webservice_HostId);
	}

	public Context getContext() { return _context; }
	public String getToken() { return _token; }
	public void setToken(String token) { _token = token; }
	public String getResult() { return _result; }
	public void setResult(String result) { _result = result == null ? "" : result; }
	public String getInfo() { return _info; }
	public void setInfo(String info) { _info = info == null ? "" : info; }
	public int getHttpResponseCode() { return _httpResponseCode; }
	public String getHttpResponseMessage() { return _httpResponseMessage; }

	/**
	 * Posts a SOAP envelope for the method to Url and returns the response body.
	 */
	public HttpEntity PostData(String methodName, ArrayList<Field> fields) throws ClientProtocolException,
			URISyntaxException, IOException, IllegalStateException, ParserConfigurationException, SAXException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Url).openConnection();
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The SOAPAction is NameSpace and InterfaceName run together, then a slash and the method.
		// For example, "urn:x/", "IApi" and "Login" give "urn:x/IApi/Login".
		conn.setRequestProperty("SOAPAction", NameSpace + InterfaceName + "/" + methodName);
		// The envelope is encoded as UTF-8 to match the charset declared in Content-Type.
		return Send(conn, CreateSoapData(methodName, fields).getBytes("UTF-8"));
	}

	/**
	 * Fills the argument into the URL format and posts to it with an empty body.
	 */
	public HttpEntity PostUrl(String urlFormat, String argument) throws IOException {
		// Passing an empty array rather than null makes Send issue a POST with no body. For
		// example, "…/check/%s" with "42" posts to "…/check/42".
		return Send((HttpURLConnection) new URL(String.format(urlFormat, argument)).openConnection(), new byte[0]);
	}

	public HttpEntity GetUrl(String url) throws IOException {
		// A null body skips the POST setup, so the connection keeps its default method, GET.
		return Send((HttpURLConnection) new URL(url).openConnection(), null);
	}

	private HttpEntity Send(HttpURLConnection conn, byte[] body) throws IOException {
		if (_context != null) {
			// The resource holds seconds, so "30" becomes 30000 ms for both connect and read.
			// Integer.parseInt throws NumberFormatException if the text is not a whole number.
			int timeout = Integer.parseInt(_context.getString(R.string.webservice_Timeout)) * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			_httpResponseCode = conn.getResponseCode();
			_httpResponseMessage = conn.getResponseMessage();
			// For error codes, HttpURLConnection keeps the body on the error stream and
			// getInputStream would throw. The error stream may be null, hence the check below.
			InputStream in = _httpResponseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[8192];
					// Copies 8 KB at a time until read returns -1 at the end of the stream.
					for (int n; (n = in.read(buffer)) != -1;)
						data.write(buffer, 0, n);
				} finally {
					in.close();
				}
			}
		} finally {
			// Disconnect runs even when writing or reading throws.
			conn.disconnect();
		}
		// The status check comes after the connection is released. An error body is read but
		// dropped, and the caller sees only "code message".
		if (_httpResponseCode >= 400)
			throw new ClientProtocolException(_httpResponseCode + " " + _httpResponseMessage);
		// The body is already in memory, so the returned entity can be read after the connection
		// is closed.
		return new ByteArrayEntity(data.toByteArray());
	}

	/**
	 * The envelope holds the SOAP body, then an element named for the method in NameSpace, then
	 * one _oInboundMessageRQ element. That element holds the fixed header elements, followed by
	 * the caller's fields in list order. Field values are escaped with EscapeChars.forXML.
	 */
	protected String CreateSoapData(String methodName, ArrayList<Field> fields) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		sb.append("<soap:Body>");
		sb.append(String.format("<%1$s xmlns=\"%2$s\">", methodName, NameSpace));
		sb.append("<_oInboundMessageRQ xmlns:a=\"http://vendor.example/global/data\" xmlns:b=\"http://vendor.example/SMSGateway/MobileMessage\" xmlns:c=\"http://vendor.example/BillPay\" xmlns:d=\"http://schemas.datacontract.org/2004/07/Data.Global.Product.Payments\" xmlns:e=\"http://vendor.example/Product/Common\" xmlns:f=\"http://vendor.example/SMSGateway/Security\" xmlns:g=\"http://vendor.example/PayPal/Payment\">");
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/global/data\">%2$s</%1$s>", "ClientInfo", HeaderClientInfo));
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/global/data\">%2$s</%1$s>", "LogLevel", HeaderLogLevel));
		// A new random SessionId is made for each envelope, so two requests never share one.
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/global/data\">%2$s</%1$s>", "SessionId", UUID.randomUUID().toString()));
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "GUID", AccessGuid));
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "Language", AccessLanguage));
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "User", AccessUserName));
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "AccessId", AccessAccessId));
		sb.append(String.format("<%1$s xmlns=\"http://vendor.example/SMSGateway/Handset\">%2$s</%1$s>", "HostId", AccessHostId));
		if (fields != null) {
			for (Field f : fields) {
				// Each field takes one of three forms. A field with sub-fields becomes a wrapper
				// element around them. An empty field, or a nullable field whose value is "",
				// becomes an xsi:nil element. Any other field writes its escaped value. The prefix
				// is placed straight before the name, so prefix "a:" and name "Amount" give
				// <a:Amount>.
				if (f.getSubFields() != null) {
					sb.append(String.format("<%1$s%2$s>", f.getPrefix(), f.getFieldName()));
					for (Field sf : f.getSubFields())
						GenerateSubfieldData(sb, sf);
					sb.append(String.format("</%1$s%2$s>", f.getPrefix(), f.getFieldName()));
				} else if (f.getIsEmptyField() || (f.getCanBeNull() && f.getFieldValue().equalsIgnoreCase(""))) {
					sb.append(String.format("<%1$s%2$s xsi:nil=\"true\"></%1$s%2$s>", f.getPrefix(), f.getFieldName()));
				} else {
					sb.append(String.format("<%1$s%2$s>%3$s</%1$s%2$s>", f.getPrefix(), f.getFieldName(),
							EscapeChars.forXML(f.getFieldValue())));
				}
			}
		}
		sb.append("</_oInboundMessageRQ>");
		sb.append(String.format("</%1$s>", methodName));
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");
		return sb.toString();
	}

	/**
	 * Recurses through nested fields. Unlike top-level fields, these get no prefix and do not
	 * check getIsEmptyField, so only a nullable "" value becomes nil.
	 */
	protected void GenerateSubfieldData(StringBuilder sb, Field sf) {
		if (sf.getSubFields() == null) {
			if (sf.getCanBeNull() && sf.getFieldValue().equalsIgnoreCase(""))
				sb.append(String.format("<%1$s xsi:nil=\"true\"></%1$s>", sf.getFieldName()));
			else
				sb.append(String.format("<%1$s>%2$s</%1$s>", sf.getFieldName(), EscapeChars.forXML(sf.getFieldValue())));
		} else {
			sb.append(String.format("<%1$s>", sf.getFieldName()));
			for (Field subField : sf.getSubFields())
				GenerateSubfieldData(sb, subField);
			sb.append(String.format("</%1$s>", sf.getFieldName()));
		}
	}
}
