package org.kony.qa.stargate.wrappers.appy;

import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Stand-in for the UI-automation framework's waits: true once a widget is shown and enabled,
 * false when the time runs out.
 */
public class Wait {

	public static boolean waitForEnable(String locatorType, String locator) throws Exception {
		return waitForEnable(locatorType, locator, 30);
	}

	public static boolean waitForEnable(String locatorType, String locator, int seconds) throws Exception {
		WebDriverWait wait = new WebDriverWait(Driver.getInstance().getAppy(), seconds);
		try {
			wait.until(ExpectedConditions.elementToBeClickable(SgElement.by(locatorType, locator)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
