/*
 * Serves every path from one HttpServer on localhost, with handle routing by path. A POST to a
 * .svc path is read as a SOAP envelope: the first body element names the method, and the children
 * of its request element become a field map keyed by local name. answer first turns the Token
 * field into an open session and refuses every method but Static, GetConfig, Login and ATMInfo
 * without one. It then builds the Result XML from the JSON data, and calls such as Transfer, Pay,
 * bill pay and remote deposit edit that JSON in place, so changes last until the server stops.
 * Only Login opens sessions, and any exception becomes a 500 carrying the exception text.
 */
package bankservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the credit union's bank web service (SOAP over HTTP) and its merchant-logo CSV,
 * which cannot be had here. It keeps its data in memory from stubs/bank-data.json and answers
 * each method that the app posts from the request's own fields, with the elements that the app's
 * parsers read. It listens on localhost, where the app's webservice_* settings point.
 * User names, passwords and PINs arrive encrypted with the app's crypto_* settings, which it reads
 * from the app's strings; the tokens it issues are encrypted the same way. It also answers the
 * geocoder's /maps/geo requests, which reach it as an HTTP proxy (http.proxyHost/http.proxyPort),
 * and stands in for the personal-finance site's sign-on at /pfm/sso: a page naming the member
 * number and e-mail that it decrypts from the p parameter.
 */
public class BankService {
	public static final int PORT = 18480;

	private final HttpServer server;
	final JsonObject data;
	private final Map<String, String> appStrings = new LinkedHashMap<String, String>();
	/** Session id to the member's user name; a token names its session. */
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	/** Session id to the bill pay token issued to it. */
	private final Map<String, String> billPayTokens = new LinkedHashMap<String, String>();
	/** Session id to the front of the check that it sent: account, amount and routing number. */
	private final Map<String, String[]> depositFronts = new LinkedHashMap<String, String[]>();
	/** Session id to the MFA code last sent to it. */
	private final Map<String, String> sentCodes = new LinkedHashMap<String, String>();
	/** Members whose device passed an MFA code check. */
	private final Set<String> verified = new HashSet<String>();
	/** The messages sent to members' MFA channels, in order: channel value, then the text. */
	public final List<String[]> sentMessages = new ArrayList<String[]>();
	private final SecureRandom random = new SecureRandom();
	/** Twitter's server, on the same port under /twitter/. */
	public final TwitterService twitter;

	private BankService(File dataFile) throws IOException {
		try (FileReader reader = new FileReader(dataFile)) {
			data = new Gson().fromJson(reader, JsonObject.class);
		}
		readAppStrings(new File(dataFile.getAbsoluteFile().getParentFile().getParentFile(), "src/main/res/values/strings.xml"));
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		twitter = new TwitterService(appStrings.get("appdata_TwitterConsumerKey"));
		server.createContext("/", this::handle);
		server.createContext("/twitter/", twitter);
		server.start();
	}

	public static BankService start(File dataFile) throws IOException {
		return new BankService(dataFile);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/bank-data.json"));
		System.out.println("Bank service on http://localhost:" + PORT);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (exchange.getRequestMethod().equals("POST") && path.endsWith(".svc")) {
				Element method = parseBody(exchange);
				Map<String, Element> fields = new LinkedHashMap<String, Element>();
				Element request = firstChild(method);
				for (Node n = request == null ? null : request.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						fields.put(n.getLocalName(), (Element) n);
				String name = method.getLocalName();
				String body = answer(name, fields);
				send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + "<" + name
						+ "Response xmlns=\"http://vendor.example/\"><" + name + "Result>" + body + "</" + name
						+ "Result></" + name + "Response></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/maps/geo")) {
				String query = exchange.getRequestURI().getRawQuery();
				String address = java.net.URLDecoder.decode(query.replaceAll(".*\\bq=([^&]*).*", "$1"), StandardCharsets.UTF_8);
				send(exchange, 200, "text/plain", geocode(address).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/logos/merchants.csv")) {
				send(exchange, 200, "text/csv", merchantCsv().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/logos/") && merchantByLogo(path.substring(7)) != null) {
				send(exchange, 200, "image/png", image(merchantByLogo(path.substring(7)).get("color").getAsString(), "png"));
			} else if (path.equals("/pfm/sso")) {
				String[] payload = decrypt(exchange.getRequestURI().getRawQuery().replaceAll(".*\\bp=([^&]*).*", "$1")).split("\\|");
				send(exchange, 200, "text/html", ("<html><body><h3>Money Manager</h3><p>Member " + escape(payload[0])
						+ ", " + escape(payload[1]) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/pages/")) {
				send(exchange, 200, "text/html", ("<html><body><h3>" + path.substring(7) + "</h3></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** True while a member's session of that user name is open. */
	public boolean hasSession(String userName) {
		return sessions.containsValue(userName);
	}

	/** The inner XML of the method's Result element. */
	String answer(String method, Map<String, Element> fields) throws Exception {
		String session = session(text(fields, "Token"));
		JsonObject member = session == null ? null : member(sessions.get(session));
		if (member == null && !method.equals("Static") && !method.equals("GetConfig") && !method.equals("Login") && !method.equals("ATMInfo"))
			return result("EXPIREDTOKEN", "Your session has ended.");
		switch (method) {
			case "Login":
				return login(decrypt(text(fields, "Username")), decrypt(text(fields, "Password")), decrypt(text(fields, "Pin")));
			case "Logout":
				sessions.remove(session);
				return result("SUCCESS", "");
			case "MFAChannels":
				return result("SUCCESS", "") + each("MFAChannel", member.getAsJsonArray("channels"));
			case "MFASendCode":
				String code = String.format("%06d", random.nextInt(1000000));
				sentCodes.put(session, code);
				sentMessages.add(new String[] { child(fields.get("Channel"), "Value"), "Your iBranch code is " + code });
				return result("SUCCESS", "");
			case "AccountList":
				return result("SUCCESS", "") + each("AccountInfo", member.getAsJsonArray("accounts"));
			case "TransactionHistory":
				return transactions(account(member, child(fields.get("Account"), "Id")),
						Boolean.parseBoolean(text(fields, "Pending")), text(fields, "StartDate"), text(fields, "EndDate"));
			case "TransactionInformation":
				JsonObject check = transaction(account(member, child(fields.get("SourceAccount"), "Id")), text(fields, "TransactionId"));
				if (check == null || !check.has("frontColor"))
					return result("FAILED", "No check image was found.");
				return result("SUCCESS", "")
						+ element("FrontImage", Base64.getEncoder().encodeToString(image(check.get("frontColor").getAsString(), "png", 240, 108)))
						+ element("BackImage", Base64.getEncoder().encodeToString(image(check.get("backColor").getAsString(), "png", 240, 108)));
			case "TransferInformation":
				StringBuilder transferInfo = new StringBuilder(result("SUCCESS", ""));
				transferInfo.append(element("TransferToAny", member.get("transferToAny").getAsString()))
						.append(element("AnyMemberLimit", member.get("anyMemberLimit").getAsString()));
				for (JsonElement saved : member.getAsJsonArray("otherMembers")) {
					JsonObject other = memberByNumber(saved.getAsJsonObject().get("memberNumber").getAsString());
					transferInfo.append("<TransferMemberInfo>").append(element("DisplayName", saved.getAsJsonObject().get("nickname").getAsString()))
							.append(element("MemberId", other.get("memberNumber").getAsString()))
							.append(element("LastName", other.get("lastName").getAsString())).append("<Accounts>");
					for (JsonElement a : other.getAsJsonArray("accounts"))
						if (a.getAsJsonObject().get("ValidTransferDestination").getAsBoolean())
							transferInfo.append("<TransferAccountInfo>").append(element("Description", a.getAsJsonObject().get("DisplayName").getAsString()))
									.append(element("Id", a.getAsJsonObject().get("Id").getAsString()))
									.append(element("Type", a.getAsJsonObject().get("Type").getAsString())).append("</TransferAccountInfo>");
					transferInfo.append("</Accounts></TransferMemberInfo>");
				}
				return transferInfo.toString();
			case "Transfer":
				return transfer(member, fields);
			case "BillPay":
				return billPay(member, session, text(fields, "RequestType"), fields);
			case "AcceptEULA":
				if (!member.has("config"))
					member.add("config", new JsonObject());
				member.getAsJsonObject("config").addProperty("PaymentEULAAccepted", "true");
				return result("SUCCESS", "");
			case "Pay":
				return pay(member, fields);
			case "GetPayHistory":
				StringBuilder history = new StringBuilder(result("SUCCESS", ""));
				String from = text(fields, "StartDt").substring(0, 10), to = text(fields, "EndDate").substring(0, 10);
				for (JsonElement p : member.getAsJsonArray("payPal")) {
					String created = date(p.getAsJsonObject()).toString();
					if (created.compareTo(from) >= 0 && created.compareTo(to) <= 0)
						history.append("<payment>").append(element("createdDt", created + "T12:00:00")).append(elements(p.getAsJsonObject()))
								.append("</payment>");
				}
				return history.toString();
			case "Cancel":
				JsonObject cancelled = find(member.getAsJsonArray("payPal"), "paymentId", text(fields, "PaymentId"));
				if (cancelled == null || !cancelled.get("receiverTransactionStatus").getAsString().equals("PENDING"))
					return result("FAILED", "Only a pending payment can be cancelled.");
				cancelled.addProperty("receiverTransactionStatus", "CANCELLED");
				return result("SUCCESS", "");
			case "RemoteDeposit":
				return remoteDeposit(member, session, fields);
			case "LoanReferenceInfo":
				return loanReferenceInfo(member);
			case "LoanApplication":
				return loanApplication(member, fields);
			case "ATMInfo":
				return locations(Double.parseDouble(text(fields, "Latitude")), Double.parseDouble(text(fields, "Longitude")),
						Double.parseDouble(text(fields, "Radius")), text(fields, "Type"));
			case "MFACheckCode":
				if (!text(fields, "Code").equals(sentCodes.get(session)))
					return result("FAILED", "The code is not right.");
				verified.add(member.get("userName").getAsString());
				return result("SUCCESS", "");
			case "Static":
				String command = text(fields, "Command");
				String info = command.equals("PromotionURL-android") ? promotion()
						: data.getAsJsonObject("static").has(command) ? data.getAsJsonObject("static").get(command).getAsString()
						: null;
				return info == null ? result("FAILED", "Unknown command " + command) : result("SUCCESS", info);
			case "GetConfig":
				StringBuilder config = new StringBuilder(result("SUCCESS", ""));
				for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet())
					config.append(element(e.getKey(), e.getValue().getAsString()));
				return config.toString();
			default:
				return result("FAILED", "Unknown method " + method);
		}
	}

	private String login(String userName, String password, String pin) throws Exception {
		JsonObject member = member(userName);
		if (member == null || !member.get("password").getAsString().equals(password)
				|| !member.get("pin").getAsString().equals(pin))
			return result("FAILEDLOGIN", "The user name, password or PIN is not right.");
		String session = UUID.randomUUID().toString();
		sessions.put(session, userName);
		String token = element("Token", encrypt(new SimpleDateFormat("M/d/yyyy h:mm:ss a").format(new Date()) + ";IDG;100;"
				+ member.get("memberNumber").getAsString() + ";" + session));
		if (member.get("mfa").getAsBoolean() && !verified.contains(userName))
			return result("MFAREQUIRED", "") + token;
		JsonObject config = data.getAsJsonObject("config").deepCopy();
		config.add("LogonNotificationEmail", member.get("email"));
		if (member.has("config"))
			for (Map.Entry<String, JsonElement> e : member.getAsJsonObject("config").entrySet())
				config.add(e.getKey(), e.getValue());
		return result("PASSEDLOGIN", "") + token + element("FullName", member.get("fullName").getAsString())
				+ element("LogonNotificationEmail", member.get("email").getAsString()) + "<AcctListRS>"
				+ each("AccountInfo", member.getAsJsonArray("accounts"))
				+ "</AcctListRS><ConfigRS>" + elements(config) + "</ConfigRS><RemoteDeposit>"
				+ (member.has("remoteDeposit") ? elements(member.getAsJsonObject("remoteDeposit")) : "") + "</RemoteDeposit>";
	}

	private String transactions(JsonObject account, boolean pending, String start, String end) {
		if (account == null)
			return result("FAILED", "The account was not found.");
		StringBuilder list = new StringBuilder(result("SUCCESS", ""));
		for (JsonElement t : account.getAsJsonArray("transactions")) {
			JsonObject tx = t.getAsJsonObject();
			LocalDate date = date(tx);
			boolean isPending = tx.has("Pending") && tx.get("Pending").getAsBoolean();
			if (isPending != pending || !pending && (date.toString().compareTo(start) < 0 || date.toString().compareTo(end) > 0))
				continue;
			list.append("<TransactionInfo>").append(tx.has("Date") ? "" : element("Date", date + "T00:00:00")).append(elements(tx));
			if (isPending)
				list.append(element("ExpirationDate", date.plusDays(7) + "T00:00:00"));
			list.append("</TransactionInfo>");
		}
		return list.toString();
	}

	/** Bill pay: enrolment, payees, and the member's paid and pending payments. */
	private String billPay(JsonObject member, String session, String request, Map<String, Element> fields) {
		JsonObject billPay = member.getAsJsonObject("billPay");
		if (request.equals("ISENROLLED")) {
			boolean enrolled = billPay != null && billPay.get("enrolled").getAsBoolean();
			if (enrolled)
				billPayTokens.put(session, UUID.randomUUID().toString());
			return result("SUCCESS", "") + element("Enrolled", String.valueOf(enrolled))
					+ (enrolled ? element("BPToken", billPayTokens.get(session)) : "");
		}
		if (billPay == null || !text(fields, "BPToken").equals(billPayTokens.get(session)))
			return result("FAILED", "Bill pay is not open for this session.");
		String today = today().toString();
		JsonArray payments = billPay.getAsJsonArray("payments");
		Element request_ = request.equals("ADDPAYMENT") ? childElement(childElement(fields.get("BPAddPaymentRQ"), "Payments"), "Payment")
				: request.equals("EDITPAYMENT") ? childElement(fields.get("BPEditPaymentRQ"), "Payment")
				: request.equals("CANCELPAYMENT") ? childElement(fields.get("BPCancelPaymentRQ"), "Payment") : null;
		JsonObject existing = request_ == null ? null : find(payments, "ID", child(request_, "ID"));
		switch (request) {
			case "LISTPAYEES":
				return result("SUCCESS", "") + "<Payees>" + each("Payee", billPay.getAsJsonArray("payees")) + "</Payees>";
			case "LISTPAYMENTS":
				Element list = fields.get("BPListPaymentsRQ");
				boolean paid = Boolean.parseBoolean(child(list, "IncludePaid")), pending = Boolean.parseBoolean(child(list, "IncludePending"));
				String start = child(list, "StartDate");
				StringBuilder xml = new StringBuilder(result("SUCCESS", "") + "<Payments>");
				for (JsonElement p : payments) {
					JsonObject payment = p.getAsJsonObject();
					boolean isPaid = payment.get("StatusCode").getAsString().equals("PAID");
					if (isPaid ? paid && paymentDate(payment).compareTo(start.substring(0, 10)) >= 0 : pending)
						xml.append("<Payment>").append(element("WillProcessDate", paymentDate(payment) + "T00:00:00"))
								.append(element("ProcessedDate", paymentDate(payment) + "T00:00:00")).append(elements(payment))
								.append("<Payee>").append(elements(payee(billPay, payment.get("payeeRef").getAsString()))).append("</Payee></Payment>");
				}
				return xml.append("</Payments>").toString();
			case "ADDPAYMENT":
			case "EDITPAYMENT":
				if (request.equals("EDITPAYMENT") && existing == null)
					return result("FAILED", "The payment was not found.");
				String date = child(request_, "WithdrawDate");
				String account = child(request_, "AccountNumber");
				if (account(member, account) == null && account(member, "S" + account) == null)
					return result("FAILED", "The account was not found.");
				if (date.length() < 10 || date.substring(0, 10).compareTo(today) < 0)
					return result("FAILED", "The withdraw date has passed.");
				JsonObject payment = existing != null ? existing : new JsonObject();
				if (existing == null) {
					JsonObject payee = payee(billPay, child(childElement(request_, "Payee"), "Id"));
					if (payee == null)
						return result("FAILED", "The payee was not found.");
					payment.addProperty("ID", "BP" + random.nextInt(1000000));
					payment.addProperty("payeeRef", payee.get("Id").getAsString());
					payment.addProperty("StatusCode", "PENDING");
					payment.addProperty("StatusDescription", "Scheduled");
					for (String name : new String[] { "Frequency", "NumberOfPayments", "PaymentMethod" })
						payment.addProperty(name, child(request_, name));
					payments.add(payment);
				}
				payment.addProperty("date", date.substring(0, 10));
				for (String name : new String[] { "Amount", "AccountNumber", "Memo" })
					payment.addProperty(name, child(request_, name));
				return result("SUCCESS", "");
			case "CANCELPAYMENT":
				if (existing == null || !existing.get("StatusCode").getAsString().equals("PENDING"))
					return result("FAILED", "The payment was not found.");
				payments.remove(existing);
				return result("SUCCESS", "");
			default:
				return result("FAILED", "Unknown request " + request);
		}
	}

	/** The ATMs or branches within the radius (miles) of the point, nearest first. */
	private String locations(double latitude, double longitude, double radius, String type) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (JsonElement l : data.getAsJsonArray("locations")) {
			JsonObject location = l.getAsJsonObject();
			double miles = miles(latitude, longitude, location.get("Latitude").getAsDouble(), location.get("Longitude").getAsDouble());
			if (location.get("Type").getAsString().equalsIgnoreCase(type) && miles <= radius)
				found.add(new Object[] { miles, location });
		}
		found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		StringBuilder xml = new StringBuilder(result("SUCCESS", ""));
		for (Object[] f : found)
			xml.append("<Location>").append(elements((JsonObject) f[1])).append(element("Distance", String.format("%.2f", f[0])))
					.append("</Location>");
		return xml.toString();
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The geocoder's CSV answer (status, accuracy, latitude, longitude) from its table of addresses. */
	private String geocode(String address) {
		String key = address.trim().toLowerCase().replaceAll("\\s+", " ");
		JsonObject table = data.getAsJsonObject("geocodes");
		if (!table.has(key))
			return "602,0,0,0";
		JsonArray point = table.getAsJsonArray(key);
		return "200,8," + point.get(0).getAsString() + "," + point.get(1).getAsString();
	}

	/** The loan types with their rate terms, the member's known details and the value lists. */
	private String loanReferenceInfo(JsonObject member) throws Exception {
		JsonObject loans = data.getAsJsonObject("loans");
		StringBuilder xml = new StringBuilder(result("SUCCESS", "") + "<LoanTypes>");
		for (JsonElement t : loans.getAsJsonArray("types")) {
			xml.append("<LoanType>").append(element("Name", t.getAsJsonObject().get("Name").getAsString())).append("<RateTermInfos>")
					.append(each("RateTermInfo", t.getAsJsonObject().getAsJsonArray("terms"))).append("</RateTermInfos></LoanType>");
		}
		JsonObject applicant = member.getAsJsonObject("applicant");
		xml.append("</LoanTypes><ApplicantInfo>").append(elements(applicant)).append(element("SSN", encrypt(applicant.get("ssn").getAsString())))
				.append("<Address>").append(elements(applicant.getAsJsonObject("Address"))).append("</Address></ApplicantInfo>");
		for (String list : new String[] { "AddressStatusValues", "MaritalStautsValues", "PrimaryRelationshipValues" })
			xml.append(element(list, loans.get(list).getAsString()));
		return xml.toString();
	}

	/** Checks the amount against the chosen term's range and records the application. */
	private String loanApplication(JsonObject member, Map<String, Element> fields) {
		JsonObject type = find(data.getAsJsonObject("loans").getAsJsonArray("types"), "Name", text(fields, "LoanType"));
		JsonObject term = type == null ? null : find(type.getAsJsonArray("terms"), "Term", text(fields, "Term"));
		if (term == null)
			return result("FAILED", "That term is not offered for a " + text(fields, "LoanType") + " loan.");
		BigDecimal amount = new BigDecimal(text(fields, "RequestedAmount"));
		if (amount.compareTo(new BigDecimal(term.get("MiniumumAmount").getAsString())) < 0
				|| amount.compareTo(new BigDecimal(term.get("MaximumAmount").getAsString())) > 0)
			return result("FAILED", "The amount must be between " + term.get("MiniumumAmount").getAsString() + " and "
					+ term.get("MaximumAmount").getAsString() + ".");
		JsonObject application = new JsonObject();
		application.addProperty("ApplicationId", String.valueOf(400000 + random.nextInt(100000)));
		application.addProperty("Code", Long.toString(random.nextLong() & 0xFFFFFFFFL, 36).toUpperCase());
		for (String name : new String[] { "LoanType", "Term", "RequestedAmount", "CurrentEmployerName", "JobStartDate" })
			application.addProperty(name, text(fields, name));
		application.addProperty("Applicant", child(fields.get("Applicant"), "LastName"));
		if (!member.has("loanApplications"))
			member.add("loanApplications", new JsonArray());
		member.getAsJsonArray("loanApplications").add(application);
		return result("SUCCESS", "") + element("ApplicationId", application.get("ApplicationId").getAsString())
				+ element("Code", application.get("Code").getAsString());
	}

	/** Remote deposit: registration and its agreement, then a check's front and back. */
	private String remoteDeposit(JsonObject member, String session, Map<String, Element> fields) {
		JsonObject deposit = member.getAsJsonObject("remoteDeposit");
		if (deposit == null)
			return result("FAILED", "") + element("Status", "DENIED");
		String limit = element("Limit", deposit.get("Limit").getAsString());
		switch (text(fields, "Command")) {
			case "CHECKREGISTRATION":
				return elements(deposit) + element("Info", "");
			case "ACCEPTREGISTRATION":
				deposit.addProperty("Status", "REGISTERED");
				deposit.remove("EUA");
				return result("SUCCESS", "") + limit;
			case "DEPOSITCHECK":
				if (!deposit.get("Status").getAsString().equals("REGISTERED"))
					return result("FAILED", "FRONT|Error:Please accept the remote deposit agreement first.") + limit;
				boolean back = !text(fields, "RoutingNumber").isEmpty();
				String side = back ? "BACK" : "FRONT";
				if (text(fields, back ? "BackImage" : "FrontImage").isEmpty())
					return result("FAILED", side + "|Error:No picture of the " + side.toLowerCase() + " was received.") + limit;
				if (back) {
					String[] front = depositFronts.remove(session);
					if (front == null || !front[2].equals(text(fields, "RoutingNumber")))
						return result("FAILED", "BACK|Error:Please send the front of the check first.") + limit;
					String reference = "RDC" + (100000 + random.nextInt(900000));
					JsonObject record = new JsonObject();
					record.addProperty("reference", reference);
					record.addProperty("account", front[0]);
					record.addProperty("amount", front[1]);
					deposit.getAsJsonArray("deposits").add(record);
					return result("SUCCESS", "BACK|" + reference) + limit;
				}
				JsonObject account = account(member, text(fields, "AccountId"));
				BigDecimal amount = new BigDecimal(text(fields, "Amount"));
				if (account == null || !account.get("RemoteDepositEnabled").getAsBoolean())
					return result("FAILED", "FRONT|Error:Checks cannot be deposited to this account.") + limit;
				if (amount.compareTo(new BigDecimal(deposit.get("Limit").getAsString())) > 0)
					return result("FAILED", "FRONT|Error:The amount is over your deposit limit.") + limit;
				depositFronts.put(session, new String[] { account.get("Id").getAsString(), amount.toPlainString(),
						deposit.get("routingNumber").getAsString() });
				return result("SUCCESS", "FRONT|SSO:" + deposit.get("routingNumber").getAsString()) + limit;
			default:
				return result("FAILED", "Unknown command") + limit;
		}
	}

	/** Records a payment to an e-mail address or a mobile number from one of the member's accounts. */
	private String pay(JsonObject member, Map<String, Element> fields) {
		JsonObject account = account(member, text(fields, "AccountId"));
		BigDecimal amount = new BigDecimal(text(fields, "AmountInCents")).movePointLeft(2);
		if (account == null)
			return result("FAILED", "The account was not found.");
		if (amount.compareTo(new BigDecimal(account.get("AvailableBalance").getAsString())) > 0)
			return result("FAILED", "The amount is more than the available balance.");
		JsonObject payment = new JsonObject();
		payment.addProperty("paymentId", String.valueOf(7000 + random.nextInt(1000000)));
		payment.addProperty("Date", today().toString());
		payment.addProperty("accountId", account.get("Id").getAsString());
		payment.addProperty("recipientTo", text(fields, "RecipientEmail"));
		payment.addProperty("paymentType", text(fields, "PaymentType"));
		payment.addProperty("AmountInCents", text(fields, "AmountInCents"));
		payment.addProperty("note", text(fields, "Note"));
		payment.addProperty("receiverTransactionStatus", "PENDING");
		member.getAsJsonArray("payPal").add(payment);
		return result("SUCCESS", "");
	}

	/** A payment's date: its own, or today less its daysAgo. */
	private String paymentDate(JsonObject payment) {
		return payment.has("date") ? payment.get("date").getAsString()
				: today().minusDays(payment.get("daysAgo").getAsInt()).toString();
	}

	private static JsonObject payee(JsonObject billPay, String id) {
		return find(billPay.getAsJsonArray("payees"), "Id", id);
	}

	/** Moves the amount between the accounts and records a transaction on each. */
	private String transfer(JsonObject member, Map<String, Element> fields) {
		JsonObject source = account(member, child(fields.get("SourceAccount"), "Id"));
		JsonObject destMember = fields.containsKey("DestMemberId") ? memberByNumber(text(fields, "DestMemberId")) : member;
		JsonObject dest = destMember == null ? null : account(destMember, child(fields.get("DestAccount"), "Id"));
		if (source == null || dest == null || !source.get("ValidTransferSource").getAsBoolean()
				|| !dest.get("ValidTransferDestination").getAsBoolean())
			return result("FAILED", "The account was not found.");
		if (destMember != member && !destMember.get("lastName").getAsString().equalsIgnoreCase(text(fields, "DestLastName")))
			return result("FAILED", "The last name does not match the member's account.");
		BigDecimal amount;
		try {
			amount = new BigDecimal(text(fields, "Amount").trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return result("FAILED", "The amount is not valid.");
		}
		if (amount.signum() <= 0)
			return result("FAILED", "The amount is not valid.");
		if (amount.compareTo(new BigDecimal(source.get("AvailableBalance").getAsString())) > 0)
			return result("FAILED", "The amount is more than the available balance of " + source.get("DisplayName").getAsString() + ".");
		boolean saved = find(member.getAsJsonArray("otherMembers"), "memberNumber", destMember.get("memberNumber").getAsString()) != null;
		if (destMember != member && !saved && amount.compareTo(new BigDecimal(member.get("anyMemberLimit").getAsString())) > 0)
			return result("FAILED", "Transfers to another member are limited to " + member.get("anyMemberLimit").getAsString() + ".");
		boolean owed = dest.get("Type").getAsString().matches("LOAN|MORTGAGE|CREDITCARD");
		adjust(source, "Balance", amount.negate());
		adjust(source, "AvailableBalance", amount.negate());
		adjust(dest, "Balance", owed ? amount.negate() : amount);
		if (!owed)
			adjust(dest, "AvailableBalance", amount);
		record(source, "TRANSFER TO " + dest.get("DisplayName").getAsString().toUpperCase(), amount.negate(), "W");
		record(dest, "TRANSFER FROM " + source.get("DisplayName").getAsString().toUpperCase(), amount, "D");
		return result("SUCCESS", "The transfer is complete.");
	}

	private static void adjust(JsonObject account, String field, BigDecimal by) {
		if (account.has(field))
			account.addProperty(field, new BigDecimal(account.get(field).getAsString()).add(by).setScale(2).toPlainString());
	}

	private void record(JsonObject account, String description, BigDecimal amount, String action) {
		JsonObject tx = new JsonObject();
		tx.addProperty("Id", "X" + random.nextInt(1000000));
		tx.addProperty("Date", today() + "T00:00:00");
		tx.addProperty("Description", description);
		tx.addProperty("Amount", amount.toPlainString());
		tx.addProperty("SourceCode", "TRF");
		tx.addProperty("ActionCode", action);
		account.getAsJsonArray("transactions").add(tx);
	}

	JsonObject memberByNumber(String memberNumber) {
		return find(data.getAsJsonArray("members"), "memberNumber", memberNumber);
	}

	/** A transaction's date: its day of the month that lies monthsAgo back, or today. */
	private LocalDate date(JsonObject tx) {
		LocalDate today = today();
		if (tx.has("Date"))
			return LocalDate.parse(tx.get("Date").getAsString().substring(0, 10));
		if (!tx.has("day"))
			return today;
		LocalDate month = today.withDayOfMonth(1).minusMonths(tx.get("monthsAgo").getAsInt());
		return month.withDayOfMonth(Math.min(tx.get("day").getAsInt(), month.lengthOfMonth()));
	}

	static JsonObject account(JsonObject member, String id) {
		return find(member.getAsJsonArray("accounts"), "Id", id);
	}

	static JsonObject transaction(JsonObject account, String id) {
		return account == null ? null : find(account.getAsJsonArray("transactions"), "Id", id);
	}

	public JsonObject member(String userName) {
		return find(data.getAsJsonArray("members"), "userName", userName);
	}

	/** The first object of the array whose value under the key is the given one, or null. */
	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array)
			if (e.getAsJsonObject().get(key).getAsString().equals(value))
				return e.getAsJsonObject();
		return null;
	}

	/** Each object of the array as an element of that name holding its plain values. */
	static String each(String name, JsonArray array) {
		StringBuilder xml = new StringBuilder();
		for (JsonElement e : array)
			xml.append("<").append(name).append(">").append(elements(e.getAsJsonObject())).append("</").append(name).append(">");
		return xml.toString();
	}

	/** Today in the bank's time zone, which the app's months and dates follow too. */
	private LocalDate today() {
		return LocalDate.now(ZoneId.of(appStrings.get("webservice_ServerTimeZone")));
	}

	/** The session that a token names, or null. */
	private String session(String token) {
		try {
			String[] pieces = decrypt(token).split(";");
			return pieces.length > 4 && sessions.containsKey(pieces[4]) ? pieces[4] : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** One element for each of the object's plain values, in order. */
	static String elements(JsonObject object) {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : object.entrySet())
			if (e.getValue().isJsonPrimitive())
				xml.append(element(e.getKey(), e.getValue().getAsString()));
		return xml.toString();
	}

	private void readAppStrings(File strings) throws IOException {
		try {
			org.w3c.dom.NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(strings)
					.getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				appStrings.put(e.getAttribute("name"), e.getTextContent());
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The app's Crypto: AES with the MD5 of the four octet strings as key and IV, base64 text. */
	private Cipher cipher(int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest((appStrings.get("crypto_firstoctect") + appStrings.get("crypto_secondoctect")
				+ appStrings.get("crypto_thirdoctect") + appStrings.get("crypto_fourthoctect")).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(appStrings.get("crypto_algorithmpadding"));
		cipher.init(mode, new SecretKeySpec(key, appStrings.get("crypto_algorithm")), new IvParameterSpec(key));
		return cipher;
	}

	String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	static Element childElement(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getLocalName().equals(name))
				return (Element) n;
		return null;
	}

	static String child(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getLocalName().equals(name))
				return n.getTextContent();
		return "";
	}

	static String result(String result, String info) {
		return element("Result", result) + element("Info", info);
	}

	static String element(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String text(Map<String, Element> fields, String name) {
		Element e = fields.get(name);
		return e == null ? "" : e.getTextContent();
	}

	private String promotion() throws IOException {
		JsonObject p = data.getAsJsonObject("promotion");
		return p.get("url").getAsString() + "|"
				+ Base64.getEncoder().encodeToString(image(p.get("color").getAsString(), "jpg"));
	}

	private String merchantCsv() {
		StringBuilder csv = new StringBuilder(
				"MerchantName,DescriptionRegex,TwitterFeedUrl,TwitterMessage,FacebookPageUrl,FacebookPageMessage,MarketingSiteUrl,MainPhoneNumber,MainAddress,Category,LogoUrl\n");
		for (JsonElement m : data.getAsJsonArray("merchants")) {
			String[] keys = { "name", "regex", "twitterUrl", "twitterMessage", "facebookUrl", "facebookMessage", "site",
					"phone", "address", "category", "logo" };
			for (int i = 0; i < keys.length; i++) {
				String value = m.getAsJsonObject().get(keys[i]).getAsString();
				csv.append(i > 0 ? "," : "").append('"').append(value.replace("\"", "\"\"")).append('"');
			}
			csv.append('\n');
		}
		return csv.toString();
	}

	private JsonObject merchantByLogo(String logo) {
		return find(data.getAsJsonArray("merchants"), "logo", logo);
	}

	/** A 64 by 64 image of one colour. */
	static byte[] image(String hexColor, String format) throws IOException {
		return image(hexColor, format, 64, 64);
	}

	static byte[] image(String hexColor, String format, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(hexColor, 16)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static Element parseBody(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
		Element body = null;
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getLocalName().equals("Body"))
				body = (Element) n;
		return firstChild(body);
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
