package com.kony.mbaas.test.helper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Stand-in for the app cloud's client settings (no registry serves those client classes): reads
 * the file named by the TESTENV system property and signs in at its workspaceUrl with USERID and
 * PWD. A refused sign-in has no claims_token, which org.json reports as
 * JSONObject["claims_token"] not found.
 */
public class EnvConfigHelper {
	private static Properties envConfig = new Properties();
	private static String claimsToken;

	public static void populateEnvConfig() throws Exception {
		try (FileInputStream in = new FileInputStream(System.getProperty("TESTENV"))) {
			envConfig.load(in);
		}
		JSONObject credentials = new JSONObject().put("userid", envConfig.getProperty("USERID")).put("password",
				envConfig.getProperty("PWD"));
		String response = new String(call("POST", envConfig.getProperty("workspaceUrl") + "login", credentials.toString()),
				StandardCharsets.UTF_8);
		claimsToken = new JSONObject(response).getJSONObject("claims_token").getString("value");
	}

	public static String getValue(String key) {
		return envConfig.getProperty(key);
	}

	public static String getClaimsToken() {
		return claimsToken;
	}

	/**
	 * One HTTPS request to the cloud; headers come in name, value pairs. The body of an error
	 * answer is given back too, for the caller to read.
	 */
	public static byte[] call(String method, String url, String body, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		for (int i = 0; i + 1 < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(answer);
			in.close();
		}
		return answer.toByteArray();
	}
}
