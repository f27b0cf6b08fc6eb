package org.kony.qa.stargate.wrappers.appy;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.URL;
import java.nio.file.Files;

import org.kony.qa.stargate.helpers.SgConfig;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Stand-in for the UI-automation framework's session holder. init starts one session and ends any
 * earlier one: Android and iOS through Appium at sgconfig's url, a desktop browser through
 * chromedriver in headless Chromium. getInstance throws while no session was started.
 */
public class Driver {
	private static Driver driver;
	public SgCapabilities sgCapabilities;
	private RemoteWebDriver appy;

	public static Driver getInstance() throws StargateException {
		if (driver == null) {
			throw new StargateException("No session: Driver.init has not been called");
		}
		return driver;
	}

	public static void init(SgCapabilities sgCapabilities) throws Exception {
		if (driver != null && driver.appy.getSessionId() != null) {
			driver.appy.quit();
		}
		Driver newDriver = new Driver();
		newDriver.sgCapabilities = sgCapabilities;
		if (sgCapabilities.isDesktop()) {
			ChromeOptions options = new ChromeOptions();
			options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
					"--user-data-dir=" + Files.createTempDirectory("chromium"));
			newDriver.appy = new ChromeDriver(options);
		} else {
			URL appiumUrl = new URL(SgConfig.getInstance().getValue("url"));
			if (sgCapabilities.isIOS()) {
				newDriver.appy = new IOSDriver<>(appiumUrl, sgCapabilities.getDesiredCapabilities());
			} else {
				newDriver.appy = new AndroidDriver<>(appiumUrl, sgCapabilities.getDesiredCapabilities());
			}
		}
		driver = newDriver;
	}

	public RemoteWebDriver getAppy() {
		return appy;
	}
}
