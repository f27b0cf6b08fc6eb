package com.kony.mbaas.test.util;

import java.io.File;
import java.nio.file.Files;

import com.kony.designer.test.util.TestException;
import com.kony.mbaas.test.helper.EnvConfigHelper;

/**
 * Stand-in for the app cloud's sync client (no registry serves those client classes).
 */
public class SyncUtils {

	/**
	 * Saves the app's sync client code for the platform, a zip, at the given path.
	 */
	public static void downloadSyncClientCodePlatformThroughPortal(String baseId, String path, String platform) throws Exception {
		String url = EnvConfigHelper.getValue("workspaceUrl") + "apps/" + baseId + "/syncclient?platform=" + platform;
		byte[] zip = EnvConfigHelper.call("GET", url, null, "Authorization", AuthUtil.getManageToken());
		if (zip.length < 4 || zip[0] != 'P' || zip[1] != 'K') {
			throw new TestException("No sync client code for the app " + baseId + ": " + new String(zip));
		}
		Files.write(new File(path).toPath(), zip);
	}
}
