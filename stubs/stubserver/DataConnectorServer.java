package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SAP data-connector service (a server that can't be had here): HTTP on
 * 127.0.0.1 at the given port. Its user, password, page size and records per entity are read from
 * a JSON file (stubs/work-orders.json). GET BASE/logon answers "200 Success" with a session key, or
 * "401 Unauthorized"; GET BASE/ENTITY answers a page of records at a time, the request header
 * KonySAP-Request-Buffer-Id asking for the next one, and $filters=FIELD[eq]VALUE filters; POST
 * BASE/ENTITY stores the posted record.
 * Start: java -cp CLASSPATH stubserver.DataConnectorServer RECORDS.json PORT
 */
public class DataConnectorServer {
	private JSONObject data;
	private Set<String> sessionKeys = new HashSet<String>();
	private HttpServer server;

	public DataConnectorServer(String recordsFile, int port) throws IOException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(recordsFile)), StandardCharsets.UTF_8));
		server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress()).setListenerPort(port)
				.registerHandler("*", this::handle).create();
	}

	public static void main(String[] args) throws IOException {
		new DataConnectorServer(args[0], Integer.parseInt(args[1])).start();
		System.out.println("Data-connector stand-in listening on http://127.0.0.1:" + args[1] + "/");
	}

	public void start() throws IOException {
		server.start();
	}

	public void stop() {
		server.shutdown(0, java.util.concurrent.TimeUnit.SECONDS);
	}

	private synchronized void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		String[] uri = request.getRequestLine().getUri().split("\\?", 2);
		String entity = uri[0].substring(uri[0].lastIndexOf('/') + 1);
		JSONObject headers = new JSONObject();
		JSONObject entry = new JSONObject().put("headers", headers);
		if (entity.equals("logon")) {
			if (data.getString("user").equals(header(request, "KonySAP-User"))
					&& data.getString("password").equals(header(request, "KonySAP-Request-Password"))) {
				String sessionKey = UUID.randomUUID().toString();
				sessionKeys.add(sessionKey);
				headers.put("KonySAP-Session-Key", sessionKey);
				send(response, 200, "Success", entry);
			} else {
				send(response, 401, "Unauthorized", entry.put("message", "Invalid user or password"));
			}
		} else if (!sessionKeys.contains(header(request, "KonySAP-Session-Key"))) {
			send(response, 401, "Unauthorized", entry.put("message", "Log on first"));
		} else if (request instanceof HttpEntityEnclosingRequest) {
			String posted = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), StandardCharsets.UTF_8);
			if (!data.has(entity)) {
				data.put(entity, new JSONArray());
			}
			data.getJSONArray(entity).put(new JSONObject(posted));
			send(response, 201, "Created", entry);
		} else if (!data.has(entity)) {
			send(response, 404, "Not Found", entry.put("message", "No entity " + entity));
		} else {
			JSONArray matching = new JSONArray();
			String[] filter = filter(uri.length > 1 ? uri[1] : "");
			for (Object record : data.getJSONArray(entity)) {
				if (filter == null || filter[1].equals(((JSONObject) record).optString(filter[0], null))) {
					matching.put(record);
				}
			}
			String bufferId = header(request, "KonySAP-Request-Buffer-Id");
			int from = bufferId == null ? 0 : Integer.parseInt(bufferId);
			int to = Math.min(matching.length(), from + data.getInt("pageSize"));
			JSONArray page = new JSONArray();
			for (int i = from; i < to; i++) {
				page.put(matching.get(i));
			}
			headers.put("KonySAP-Response-Buffer-Id", String.valueOf(to));
			if (to < matching.length()) {
				headers.put("KonySAP-Response-More-Buffers", "true");
			}
			send(response, 200, "Success", entry.put(entity, page));
		}
	}

	/**
	 * FIELD and VALUE of $filters=FIELD[eq]VALUE, or null when the query has no filter.
	 */
	private static String[] filter(String query) {
		for (String parameter : query.split("&")) {
			String decoded = URLDecoder.decode(parameter, StandardCharsets.UTF_8);
			if (decoded.startsWith("$filters=") && decoded.contains("[eq]")) {
				return decoded.substring("$filters=".length()).split("\\[eq\\]", 2);
			}
		}
		return null;
	}

	private static String header(HttpRequest request, String name) {
		return request.getFirstHeader(name) == null ? null : request.getFirstHeader(name).getValue();
	}

	private static void send(HttpResponse response, int status, String reason, JSONObject entry) {
		response.setStatusLine(HttpVersion.HTTP_1_1, status, reason);
		response.setEntity(new StringEntity(new JSONObject().put("entry", entry).toString(), ContentType.APPLICATION_JSON));
	}
}
