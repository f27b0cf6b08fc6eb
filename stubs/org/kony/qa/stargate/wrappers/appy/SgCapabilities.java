package org.kony.qa.stargate.wrappers.appy;

import org.kony.qa.stargate.helpers.SgConfig;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Stand-in for the UI-automation framework's session settings: the Appium capabilities of the app
 * under test on Android or iOS, and on a desktop browser the app's address (the app argument).
 */
public class SgCapabilities {
	private DesiredCapabilities desiredCapabilities = new DesiredCapabilities();
	private String app;

	public SgCapabilities(String app, String appPackage, String appActivity, String bundleId, String fullReset) {
		this.app = app;
		String mobileOS = SgConfig.getInstance().getMobileOS();
		desiredCapabilities.setCapability("platformName", mobileOS);
		desiredCapabilities.setCapability("deviceName", mobileOS);
		desiredCapabilities.setCapability("app", app);
		desiredCapabilities.setCapability("appPackage", appPackage);
		desiredCapabilities.setCapability("appActivity", appActivity);
		desiredCapabilities.setCapability("bundleId", bundleId);
		desiredCapabilities.setCapability("fullReset", Boolean.parseBoolean(fullReset));
		desiredCapabilities.setCapability("noReset", SgConfig.getInstance().getNoReset());
	}

	/**
	 * On a desktop browser opens the app's address; on a device the session has launched the app
	 * already.
	 */
	public void initPostDriver() throws Exception {
		if (isDesktop()) {
			Driver.getInstance().getAppy().get(app);
		}
	}

	public DesiredCapabilities getDesiredCapabilities() {
		return desiredCapabilities;
	}

	public boolean isDesktop() {
		return !amIAndroid() && !amIiOS();
	}

	public boolean isIOS() {
		return amIiOS();
	}

	public static boolean amIOnBrowser() {
		return !amIAndroid() && !amIiOS();
	}

	public static boolean amIiOS() {
		return SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS");
	}

	public static boolean amIAndroid() {
		return SgConfig.getInstance().getMobileOS().equalsIgnoreCase("Android");
	}
}
