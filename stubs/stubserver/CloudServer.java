package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app cloud (a cloud service, not rebuilt): one HTTPS server on 127.0.0.1:443
 * serving the addresses that peldanex.AppCredentials and the client classes in stubs/ build. Its
 * user, password, environment and apps are read from a JSON file (stubs/cloud-apps.json); the
 * sign-in checks that user and password only.
 * Start: java -cp CLASSPATH stubserver.CloudServer APPS.json KEYSTORE.p12 STOREPASS
 */
public class CloudServer {
	private JSONObject cloud;
	private Set<String> tokens = new HashSet<String>();
	private HttpsServer server;

	public CloudServer(String appsFile, String keyStoreFile, String storePassword) throws Exception {
		cloud = new JSONObject(new String(Files.readAllBytes(Paths.get(appsFile)), StandardCharsets.UTF_8));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, storePassword.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, storePassword.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		new CloudServer(args[0], args[1], args[2]).start();
		System.out.println("Cloud stand-in listening on https://127.0.0.1:443");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String token = exchange.getRequestHeaders().getFirst("Authorization");
		try {
			if (path.endsWith("/healthcheck")) {
				send(exchange, 200, new JSONObject().put("status", "ok"));
			} else if (path.equals("/api/v1/ws/login")) {
				JSONObject credentials = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (cloud.getString("user").equals(credentials.optString("userid"))
						&& cloud.getString("password").equals(credentials.optString("password"))) {
					String newToken = UUID.randomUUID().toString();
					tokens.add(newToken);
					send(exchange, 200, new JSONObject().put("claims_token", new JSONObject().put("value", newToken)));
				} else {
					send(exchange, 401, new JSONObject().put("message", "Invalid user or password"));
				}
			} else if (path.startsWith("/api/v1/ws/") && !tokens.contains(token)) {
				send(exchange, 401, new JSONObject().put("message", "Sign in first"));
			} else if (path.equals("/api/v1/ws/apps")) {
				String name = query == null ? "" : URLDecoder.decode(query.replaceFirst("^name=", ""), StandardCharsets.UTF_8);
				JSONArray apps = new JSONArray();
				for (Object app : cloud.getJSONArray("apps")) {
					if (((JSONObject) app).getString("name").equals(name)) {
						apps.put(new JSONObject().put("name", name).put("baseId", ((JSONObject) app).getString("baseId")));
					}
				}
				send(exchange, 200, new JSONObject().put("apps", apps));
			} else if (path.matches("/api/v1/ws/apps/[^/]+/(keys|syncclient)")) {
				JSONObject app = findApp("baseId", path.split("/")[5]);
				if (app == null) {
					send(exchange, 404, new JSONObject().put("message", "No such app"));
				} else if (path.endsWith("/keys")) {
					send(exchange, 200, new JSONObject().put("key", app.getString("key")).put("secret", app.getString("secret"))
							.put("appconfigUrl", environmentUrl() + "appconfig"));
				} else {
					sendSyncClientZip(exchange, app);
				}
			} else if (path.equals("/appconfig")) {
				JSONObject app = findApp("key", exchange.getRequestHeaders().getFirst("App-Key"));
				if (app == null || !app.getString("secret").equals(exchange.getRequestHeaders().getFirst("App-Secret"))) {
					send(exchange, 401, new JSONObject().put("message", "Invalid app key or secret"));
				} else {
					send(exchange, 200, serviceDoc(app));
				}
			} else {
				send(exchange, 404, new JSONObject().put("message", "No such address: " + path));
			}
		} catch (Exception e) {
			send(exchange, 500, new JSONObject().put("message", String.valueOf(e.getMessage())));
		}
	}

	private JSONObject findApp(String field, String value) {
		for (Object app : cloud.getJSONArray("apps")) {
			if (((JSONObject) app).getString(field).equals(value)) {
				return (JSONObject) app;
			}
		}
		return null;
	}

	private String environmentUrl() {
		return "https://" + cloud.getString("environment") + ".testenv.example/";
	}

	private JSONObject serviceDoc(JSONObject app) {
		JSONObject doc = new JSONObject();
		doc.put("name", app.getString("name")).put("appId", app.getString("appId")).put("baseId", app.getString("baseId"));
		doc.put("login", new JSONArray().put(new JSONObject().put("prov", "users").put("url", environmentUrl() + "auth/")));
		doc.put("services_meta", new JSONObject().put(app.getString("objectService"),
				new JSONObject().put("url", environmentUrl() + "objects-service/" + app.getString("objectService"))));
		doc.put("sync", new JSONObject().put("appId", app.getString("syncAppId")));
		return doc;
	}

	private void sendSyncClientZip(HttpExchange exchange, JSONObject app) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("KonySyncScopes.js"));
			String scopes = "var syncScopes = {\n\t\"AppId\": \"" + app.getString("syncAppId") + "\",\n\t\"Version\": \""
					+ app.getString("syncVersion") + "\"\n};\n";
			out.write(scopes.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, zip.size());
		try (OutputStream body = exchange.getResponseBody()) {
			zip.writeTo(body);
		}
	}

	private void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
