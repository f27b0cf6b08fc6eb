package org.kony.qa.stargate.wrappers.appy;

import io.appium.java_client.AppiumDriver;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Stand-in for the UI-automation framework's screen gestures: Appium swipes on a device; on a
 * desktop page a swipe scrolls the window by the distance the finger would travel.
 */
public class Gestures {

	public static void swipeUp() throws Exception {
		Dimension screen = Driver.getInstance().getAppy().manage().window().getSize();
		swipe(screen.width / 2, screen.height * 3 / 4, screen.width / 2, screen.height / 4);
	}

	public static void swipeDown() throws Exception {
		Dimension screen = Driver.getInstance().getAppy().manage().window().getSize();
		swipe(screen.width / 2, screen.height / 4, screen.width / 2, screen.height * 3 / 4);
	}

	public static void swipe(int startx, int starty, int endx, int endy) throws Exception {
		RemoteWebDriver appy = Driver.getInstance().getAppy();
		if (appy instanceof AppiumDriver) {
			((AppiumDriver<?>) appy).swipe(startx, starty, endx, endy, 800);
		} else {
			appy.executeScript("window.scrollBy(arguments[0], arguments[1]);", startx - endx, starty - endy);
		}
	}

	public static void clickByName(String name) throws Exception {
		SgElement.getSgElement("name", name).click();
	}
}
