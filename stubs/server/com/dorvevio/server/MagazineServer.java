/*
 * Stand-in for the magazine's web server, which can't be had here: the JDK's HTTP server on this
 * machine, at the port that the app's strings name. It serves the editions, the settings JSON, the
 * images and the edition PDFs from stubs/server/data, records the purchases and subscriptions that
 * the app reports and the parameters of its last edition request, and gives back the subscriptions
 * of the order ids that the app asks for.
 */
package com.dorvevio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MagazineServer {

	public static final int PORT = 18089;
	static final File DATA = new File("stubs/server/data");
	private static MagazineServer running;

	/** Each purchase reported through SubscriptionService.subscribe: its parameters as sent. */
	public final List<List<String>> purchases = Collections.synchronizedList(new ArrayList<List<String>>());
	/** The parameters of the last EditionService.getEditions call, as sent. */
	public volatile JsonArray editionParameters;
	/** Subscriptions by order id, dates as y-M-d. */
	public final Map<String, JsonObject> subscriptions = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

	/** Starts the server once for this JVM and gives it back. */
	public static synchronized MagazineServer start() throws IOException {
		if (running == null) {
			running = new MagazineServer();
		}
		return running;
	}

	private MagazineServer() throws IOException {
		for (JsonElement subscription : JsonParser.parseString(read("subscriptions.json")).getAsJsonArray()) {
			subscriptions.put(subscription.getAsJsonObject().get("orderId").getAsString(), subscription.getAsJsonObject());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/service")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				send(exchange, 200, "application/json", service(JsonParser.parseString(body).getAsJsonObject()).getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				send(exchange, 400, "application/json", "{\"result\":\"failure\"}".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		File file = new File(DATA, path.substring(path.lastIndexOf('/') + 1));
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			// Images and PDFs go as plain bytes, so that URL.getContent() gives a stream for them.
			send(exchange, 200, file.getName().endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
	}

	private String service(JsonObject request) throws IOException {
		String call = request.get("serviceName").getAsString() + "." + request.get("methodName").getAsString();
		JsonArray parameters = request.getAsJsonArray("parameters");
		if (call.equals("EditionService.getEditions")) {
			editionParameters = parameters;
			return read("editions.json");
		} else if (call.equals("SubscriptionService.subscribe")) {
			return subscribe(parameters);
		} else if (call.equals("SubscriptionService.getSubscriptionUpdates")) {
			JsonArray updates = new JsonArray();
			for (JsonElement orderId : parameters.get(0).getAsJsonArray()) {
				JsonObject subscription = subscriptions.get(orderId.getAsString());
				if (subscription != null) {
					updates.add(subscription);
				}
			}
			return updates.toString();
		}
		throw new IllegalArgumentException("Unknown call " + call);
	}

	/**
	 * Parameters: item id, order id, transaction date, expiry, receipt, store, then for a renewable
	 * purchase "1", its order id, purchase date and expiry date, and last the purchase token.
	 */
	private String subscribe(JsonArray parameters) {
		List<String> values = new ArrayList<String>();
		for (JsonElement parameter : parameters) {
			values.add(parameter.getAsString());
		}
		boolean renewable = values.size() == 11 && values.get(6).equals("1");
		if (!renewable && values.size() != 7) {
			return "{\"result\":\"failure\"}";
		}
		purchases.add(values);
		if (renewable) {
			JsonObject subscription = new JsonObject();
			subscription.addProperty("orderId", values.get(7));
			subscription.addProperty("purchaseDate", values.get(8).substring(0, 10));
			subscription.addProperty("expiryDate", values.get(9).substring(0, 10));
			subscriptions.put(values.get(7), subscription);
		}
		return "{\"result\":\"success\"}";
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
