package com.kony.mbaas.test.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import com.kony.mbaas.test.helper.EnvConfigHelper;

/**
 * Stand-in for the app cloud's workspace client (no registry serves those client classes).
 */
public class WorkSpaceUtils {

	/**
	 * The base id of the workspace's app with that name, or null when there is none.
	 */
	public static String fetchWaasAppIdByName(String appName) throws IOException {
		String url = EnvConfigHelper.getValue("workspaceUrl") + "apps?name=" + URLEncoder.encode(appName, StandardCharsets.UTF_8);
		byte[] answer = EnvConfigHelper.call("GET", url, null, "Authorization", EnvConfigHelper.getClaimsToken());
		JSONArray apps = new JSONObject(new String(answer, StandardCharsets.UTF_8)).getJSONArray("apps");
		return apps.isEmpty() ? null : apps.getJSONObject(0).getString("baseId");
	}
}
