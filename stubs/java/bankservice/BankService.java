package bankservice;

import com.google.gson.Gson;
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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the credit union's bank web service (SOAP over HTTP) and its merchant-logo CSV,
 * which cannot be had here. It keeps its data in memory from stubs/bank-data.json and answers
 * each method that the app posts from the request's own fields, with the elements that the app's
 * parsers read. It listens on localhost, where the app's webservice_* settings point.
 */
public class BankService {
	public static final int PORT = 18480;

	private final HttpServer server;
	final JsonObject data;

	private BankService(File dataFile) throws IOException {
		try (FileReader reader = new FileReader(dataFile)) {
			data = new Gson().fromJson(reader, JsonObject.class);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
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
			} else if (path.equals("/logos/merchants.csv")) {
				send(exchange, 200, "text/csv", merchantCsv().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/logos/") && merchantByLogo(path.substring(7)) != null) {
				send(exchange, 200, "image/png", image(merchantByLogo(path.substring(7)).get("color").getAsString(), "png"));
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

	/** The inner XML of the method's Result element. */
	String answer(String method, Map<String, Element> fields) throws IOException {
		switch (method) {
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
		for (JsonElement m : data.getAsJsonArray("merchants"))
			if (m.getAsJsonObject().get("logo").getAsString().equals(logo))
				return m.getAsJsonObject();
		return null;
	}

	/** A 64 by 64 image of one colour. */
	static byte[] image(String hexColor, String format) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(hexColor, 16)));
		g.fillRect(0, 0, 64, 64);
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
