package com.kony.mbaas.test.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.kony.designer.test.util.TestException;
import com.kony.mbaas.test.helper.EnvConfigHelper;

/**
 * Stand-in for the app cloud's authentication client (no registry serves those client classes).
 */
public class AuthUtil {

	/**
	 * The token of the sign-in that EnvConfigHelper.populateEnvConfig made.
	 */
	public static String getManageToken() throws TestException {
		if (EnvConfigHelper.getClaimsToken() == null) {
			throw new TestException("Not signed in to the cloud");
		}
		return EnvConfigHelper.getClaimsToken();
	}

	/**
	 * The app's key, secret and appconfigUrl, by its base id in the workspace.
	 */
	public static Map<String, String> loadAppKeySecretUsingWaaSAppId(String baseId, String token) throws IOException, TestException {
		byte[] answer = EnvConfigHelper.call("GET", EnvConfigHelper.getValue("workspaceUrl") + "apps/" + baseId + "/keys", null,
				"Authorization", token);
		JSONObject keys = new JSONObject(new String(answer, StandardCharsets.UTF_8));
		if (!keys.has("key")) {
			throw new TestException("No keys for the app " + baseId + ": " + keys);
		}
		Map<String, String> appKeySecret = new HashMap<String, String>();
		for (String name : new String[] { "key", "secret", "appconfigUrl" }) {
			appKeySecret.put(name, keys.getString(name));
		}
		return appKeySecret;
	}

	/**
	 * The service document that the environment's app config service gives for the key and secret.
	 */
	public static String getSvcDoc(String appKey, String appSecret) throws IOException {
		String url = "https://" + EnvConfigHelper.getValue("cloudName") + ".testenv.example/appconfig";
		return new String(EnvConfigHelper.call("POST", url, "{}", "App-Key", appKey, "App-Secret", appSecret),
				StandardCharsets.UTF_8);
	}
}
