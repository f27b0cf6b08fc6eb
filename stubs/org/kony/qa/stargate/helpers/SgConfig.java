package org.kony.qa.stargate.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the UI-automation framework's settings (the framework is not served by any
 * registry): reads sgconfig.properties in the working directory, the file that
 * test.common.SgConfiguration reads. mobileOS names the platform (Android, iOS, or anything else
 * for a desktop browser); noReset is kept in memory once set.
 */
public class SgConfig {
	private static SgConfig sgConfig;
	private Properties props = new Properties();

	private SgConfig() {
		try (FileInputStream in = new FileInputStream("sgconfig.properties")) {
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized SgConfig getInstance() {
		if (sgConfig == null) {
			sgConfig = new SgConfig();
		}
		return sgConfig;
	}

	public String getValue(String key) {
		return props.getProperty(key);
	}

	public String getMobileOS() {
		return props.getProperty("mobileOS", "Desktop").trim();
	}

	public boolean getNoReset() {
		return Boolean.parseBoolean(props.getProperty("noReset", "false").trim());
	}

	public void setNoReset(boolean noReset) {
		props.setProperty("noReset", String.valueOf(noReset));
	}
}
