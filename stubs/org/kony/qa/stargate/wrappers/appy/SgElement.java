package org.kony.qa.stargate.wrappers.appy;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Stand-in for the UI-automation framework's widget: a WebElement with the framework's lookups,
 * gestures and checks. On a device gestures are Appium touch actions; on a desktop page a swipe
 * scrolls the element (or, when it is not scrollable, the page) and presses are mouse actions.
 * Locator types are id, name (the label a user sees: on a desktop page the element's text),
 * class and xpath.
 */
public class SgElement implements WebElement {
	private WebElement element;
	private RemoteWebDriver appy;

	public SgElement(WebElement element, RemoteWebDriver appy) {
		this.element = element;
		this.appy = appy;
	}

	static By by(String locatorType, String locator) throws StargateException {
		if (locatorType.equalsIgnoreCase("id")) {
			return By.id(locator);
		} else if (locatorType.equalsIgnoreCase("name")) {
			return SgCapabilities.amIOnBrowser() ? By.xpath("//*[normalize-space(text())='" + locator + "']") : By.name(locator);
		} else if (locatorType.equalsIgnoreCase("class")) {
			return By.className(locator);
		} else if (locatorType.equalsIgnoreCase("xpath")) {
			return By.xpath(locator);
		}
		throw new StargateException("Unknown locator type: " + locatorType);
	}

	public static SgElement getSgElement(String locatorType, String locator) throws Exception {
		return getSgElement(locatorType, locator, false);
	}

	/**
	 * With scrollUp, the screen is swiped up to five times while the widget is not found.
	 */
	public static SgElement getSgElement(String locatorType, String locator, boolean scrollUp) throws Exception {
		List<SgElement> found = getSgElements(locatorType, locator);
		for (int i = 0; found.isEmpty() && scrollUp && i < 5; i++) {
			Gestures.swipeUp();
			found = getSgElements(locatorType, locator);
		}
		if (found.isEmpty()) {
			throw new StargateException("No element with " + locatorType + " " + locator);
		}
		return found.get(0);
	}

	public static SgElement getSgElement(String locatorType, String locator, int index) throws Exception {
		return getSgElements(locatorType, locator).get(index);
	}

	public static List<SgElement> getSgElements(String locatorType, String locator) throws Exception {
		RemoteWebDriver appy = Driver.getInstance().getAppy();
		List<SgElement> elements = new ArrayList<SgElement>();
		for (WebElement found : appy.findElements(by(locatorType, locator))) {
			elements.add(new SgElement(found, appy));
		}
		return elements;
	}

	public static boolean isElementVisible(String locatorType, String locator) throws Exception {
		for (SgElement found : getSgElements(locatorType, locator)) {
			if (found.isElementVisible()) {
				return true;
			}
		}
		return false;
	}

	private boolean onDevice() {
		return appy instanceof AppiumDriver;
	}

	private AppiumDriver<?> device() {
		return (AppiumDriver<?>) appy;
	}

	/**
	 * The element's left, top, width and height and the screen's width and height; on a desktop
	 * page the element is measured in the window's viewport.
	 */
	private int[] viewRect() {
		if (onDevice()) {
			Dimension screen = appy.manage().window().getSize();
			Point location = element.getLocation();
			Dimension size = element.getSize();
			return new int[] { location.x, location.y, size.width, size.height, screen.width, screen.height };
		}
		List<?> rect = (List<?>) appy.executeScript("var r = arguments[0].getBoundingClientRect();"
				+ " return [r.left, r.top, r.width, r.height, window.innerWidth, window.innerHeight];", element);
		int[] values = new int[6];
		for (int i = 0; i < 6; i++) {
			values[i] = (int) Math.round(((Number) rect.get(i)).doubleValue());
		}
		return values;
	}

	public void setValue(String value) {
		if (element instanceof MobileElement) {
			((MobileElement) element).setValue(value);
		} else {
			element.clear();
			element.sendKeys(value);
		}
	}

	public Point getCenter() {
		Point location = element.getLocation();
		Dimension size = element.getSize();
		return new Point(location.x + size.width / 2, location.y + size.height / 2);
	}

	/**
	 * Moves the content by the given percentages of the element's width and height, as a finger
	 * swiping from the far side of the centre to the near side; positive values bring on what lies
	 * right and below. When the element is not scrollable, the whole screen (the page) is moved.
	 */
	private void moveContent(int percentWidth, int percentHeight, boolean isScrollable) {
		int[] rect = viewRect();
		int width = isScrollable ? rect[2] : rect[4];
		int height = isScrollable ? rect[3] : rect[5];
		int dx = percentWidth * width / 100;
		int dy = percentHeight * height / 100;
		if (onDevice()) {
			Point center = isScrollable ? getCenter() : new Point(width / 2, height / 2);
			device().swipe(center.x + dx / 2, center.y + dy / 2, center.x - dx / 2, center.y - dy / 2, 800);
		} else if (isScrollable) {
			appy.executeScript("arguments[0].scrollBy(arguments[1], arguments[2]);", element, dx, dy);
		} else {
			appy.executeScript("window.scrollBy(arguments[0], arguments[1]);", dx, dy);
		}
	}

	public void swipeTop() {
		swipeTop(50);
	}

	public void swipeTop(int percentHeightToSwipe) {
		swipeTop(percentHeightToSwipe, true);
	}

	public void swipeTop(int percentHeightToSwipe, boolean isScrollable) {
		moveContent(0, percentHeightToSwipe, isScrollable);
	}

	public void swipeBottom() {
		swipeBottom(50);
	}

	public void swipeBottom(int percentHeightToSwipe) {
		swipeBottom(percentHeightToSwipe, true);
	}

	public void swipeBottom(int percentHeightToSwipe, boolean isScrollable) {
		moveContent(0, -percentHeightToSwipe, isScrollable);
	}

	public void swipeLeft(int percentWidthToSwipe, boolean isScrollable) {
		moveContent(percentWidthToSwipe, 0, isScrollable);
	}

	public void swipeRight(int percentWidthToSwipe, boolean isScrollable) {
		moveContent(-percentWidthToSwipe, 0, isScrollable);
	}

	/**
	 * Drags from the element's centre by the given offset (a slider's thumb).
	 */
	private void drag(int dx, int dy) {
		Point center = getCenter();
		if (onDevice()) {
			device().swipe(center.x, center.y, center.x + dx, center.y + dy, 1000);
		} else {
			new Actions(appy).clickAndHold(element).moveByOffset(dx, dy).release().perform();
		}
	}

	public void swipeLeftSlider(int percentWidthToSwipe) {
		drag(-percentWidthToSwipe * element.getSize().width / 100, 0);
	}

	public void swipeRightSlider(int percentWidthToSwipe) {
		drag(percentWidthToSwipe * element.getSize().width / 100, 0);
	}

	public void tapForSPAAndroid() {
		if (onDevice()) {
			Point center = getCenter();
			new TouchAction(device()).tap(center.x, center.y).perform();
		} else {
			element.click();
		}
	}

	public void scrollTo() throws Exception {
		if (!onDevice()) {
			appy.executeScript("arguments[0].scrollIntoView(true);", element);
		}
		for (int i = 0; i < 10 && !isCompleteElementVisible(); i++) {
			Gestures.swipeUp();
		}
	}

	public boolean isCompleteElementVisible() {
		int[] rect = viewRect();
		return element.isDisplayed() && rect[0] >= 0 && rect[1] >= 0 && rect[0] + rect[2] <= rect[4]
				&& rect[1] + rect[3] <= rect[5];
	}

	public boolean isElementVisible() {
		int[] rect = viewRect();
		return element.isDisplayed() && rect[0] < rect[4] && rect[1] < rect[5] && rect[0] + rect[2] > 0
				&& rect[1] + rect[3] > 0;
	}

	public boolean isChecked() {
		return element.isSelected() || "true".equalsIgnoreCase(element.getAttribute("checked"));
	}

	private String currentOrientation() {
		return onDevice() ? device().getOrientation().value() : ScreenOrientation.LANDSCAPE.value();
	}

	public void takeScreenshotAndCompare(String imageName) throws Exception {
		takeScreenshotAndCompare(imageName, currentOrientation());
	}

	/**
	 * On a device, with isComparisonInBothOrientations, the screen is turned, compared again and
	 * turned back.
	 */
	public void takeScreenshotAndCompare(String imageName, boolean isComparisonInBothOrientations) throws Exception {
		takeScreenshotAndCompare(imageName);
		if (isComparisonInBothOrientations && onDevice()) {
			ScreenOrientation orientation = device().getOrientation();
			ScreenOrientation other = orientation == ScreenOrientation.PORTRAIT ? ScreenOrientation.LANDSCAPE
					: ScreenOrientation.PORTRAIT;
			device().rotate(other);
			try {
				takeScreenshotAndCompare(imageName, other.value());
			} finally {
				device().rotate(orientation);
			}
		}
	}

	/**
	 * Saves the element's part of the screen as test-output/Screenshots/Actual/ORIENTATION/NAME.png
	 * and compares it, pixel by pixel, with ReferenceImages/ORIENTATION/NAME.png.
	 */
	public void takeScreenshotAndCompare(String imageName, String orientation) throws Exception {
		BufferedImage screen = ImageIO.read(new ByteArrayInputStream(appy.getScreenshotAs(OutputType.BYTES)));
		File actual = new File("test-output/Screenshots/Actual/" + orientation + "/" + imageName + ".png");
		actual.getParentFile().mkdirs();
		ImageIO.write(screen, "png", actual);
		int[] rect = viewRect();
		getDimensions(orientation, imageName, new Point(rect[0], rect[1]), new Dimension(rect[2], rect[3]), rect[4],
				rect[5], screen.getWidth(), screen.getHeight());
		File reference = new File("ReferenceImages/" + orientation + "/" + imageName + ".png");
		if (!reference.exists()) {
			throw new StargateException("No reference image " + reference + " for " + actual);
		}
		BufferedImage expected = ImageIO.read(reference);
		BufferedImage taken = ImageIO.read(actual);
		boolean same = expected.getWidth() == taken.getWidth() && expected.getHeight() == taken.getHeight();
		for (int x = 0; same && x < taken.getWidth(); x++) {
			for (int y = 0; same && y < taken.getHeight(); y++) {
				same = expected.getRGB(x, y) == taken.getRGB(x, y);
			}
		}
		if (!same) {
			throw new StargateException("Image " + actual + " differs from " + reference);
		}
	}

	/**
	 * Scales the element's place on a screen of resolutionWidth x resolutionHeight to the saved
	 * screenshot of imageWidth x imageHeight, and crops that screenshot to it.
	 */
	public void getDimensions(String orientation, String imageName, Point location, Dimension size, int resolutionWidth,
			int resolutionHeight, int imageWidth, int imageHeight) throws Exception {
		File actual = new File("test-output/Screenshots/Actual/" + orientation + "/" + imageName + ".png");
		BufferedImage screen = ImageIO.read(actual);
		int x = Math.max(0, location.x * imageWidth / resolutionWidth);
		int y = Math.max(0, location.y * imageHeight / resolutionHeight);
		int width = Math.min(imageWidth - x, size.width * imageWidth / resolutionWidth);
		int height = Math.min(imageHeight - y, size.height * imageHeight / resolutionHeight);
		ImageIO.write(screen.getSubimage(x, y, width, height), "png", actual);
	}

	public void tryKeepAtCenter() throws Exception {
		tryKeepAtCenter(false, true, false);
	}

	public void tryKeepAtCenter(boolean forced) throws Exception {
		tryKeepAtCenter(false, true, forced);
	}

	public void tryKeepAtCenter(boolean isHorizontal, boolean isVertical) throws Exception {
		tryKeepAtCenter(isHorizontal, isVertical, false);
	}

	/**
	 * Moves the element to the middle of the screen along the chosen axes, unless it is already
	 * completely visible and the move is not forced.
	 */
	public void tryKeepAtCenter(boolean isHorizontal, boolean isVertical, boolean forced) throws Exception {
		if (!forced && isCompleteElementVisible()) {
			return;
		}
		int[] rect = viewRect();
		int dx = isHorizontal ? rect[0] + rect[2] / 2 - rect[4] / 2 : 0;
		int dy = isVertical ? rect[1] + rect[3] / 2 - rect[5] / 2 : 0;
		if (onDevice()) {
			Point center = getCenter();
			device().swipe(center.x, center.y, center.x - dx, center.y - dy, 800);
		} else {
			appy.executeScript("window.scrollBy(arguments[0], arguments[1]);", dx, dy);
		}
	}

	public void press() {
		if (onDevice()) {
			new TouchAction(device()).longPress(element).release().perform();
		} else {
			new Actions(appy).clickAndHold(element).release().perform();
		}
	}

	public void clickAtLeftTopCorner() {
		if (onDevice()) {
			Point location = element.getLocation();
			new TouchAction(device()).tap(location.x + 1, location.y + 1).perform();
		} else {
			new Actions(appy).moveToElement(element, 1, 1).click().perform();
		}
	}

	/**
	 * scrollSpeed is the swipe's duration in milliseconds.
	 */
	public void tryMoveToTop(int scrollSpeed) {
		if (onDevice()) {
			Point center = getCenter();
			device().swipe(center.x, center.y, center.x, element.getSize().height / 2 + 1, scrollSpeed);
		} else {
			appy.executeScript("arguments[0].scrollIntoView(true);", element);
		}
	}

	public void tryMoveToBottom(int scrollSpeed) {
		if (onDevice()) {
			Point center = getCenter();
			int screenHeight = appy.manage().window().getSize().height;
			device().swipe(center.x, center.y, center.x, screenHeight - element.getSize().height / 2 - 1, scrollSpeed);
		} else {
			appy.executeScript("arguments[0].scrollIntoView(false);", element);
		}
	}

	/**
	 * Double tap at x, y from the element's top left corner.
	 */
	public void doubleTap(int x, int y) {
		if (onDevice()) {
			new TouchAction(device()).tap(element, x, y).waitAction(100).tap(element, x, y).perform();
		} else {
			new Actions(appy).moveToElement(element, x, y).doubleClick().perform();
		}
	}

	/**
	 * The entered password must be masked (a password field on a page, or other characters than
	 * the password on a device) and as long as the password; on a page it must also be the value.
	 */
	public void verifyPassword(String passwordText) throws StargateException {
		String shown = onDevice() ? element.getText() : element.getAttribute("value");
		boolean masked = onDevice() ? !shown.equals(passwordText) : "password".equalsIgnoreCase(element.getAttribute("type"));
		if (!masked) {
			throw new StargateException("The password is shown as plain text");
		}
		if (shown.length() != passwordText.length() || (!onDevice() && !shown.equals(passwordText))) {
			throw new StargateException("The entered password does not match " + passwordText.length() + " characters");
		}
	}

	public List<WebElement> findElementsByClassName(String className) {
		return element.findElements(By.className(className));
	}

	public List<WebElement> findElementsByXPath(String xpath) {
		return element.findElements(By.xpath(xpath));
	}

	public WebElement findElementByName(String name) {
		return element.findElement(onDevice() ? By.name(name) : By.xpath(".//*[normalize-space(text())='" + name + "']"));
	}

	public void click() {
		element.click();
	}

	public void submit() {
		element.submit();
	}

	public void sendKeys(CharSequence... keysToSend) {
		element.sendKeys(keysToSend);
	}

	public void clear() {
		element.clear();
	}

	public String getTagName() {
		return element.getTagName();
	}

	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	public boolean isSelected() {
		return element.isSelected();
	}

	public boolean isEnabled() {
		return element.isEnabled();
	}

	public String getText() {
		return element.getText();
	}

	public List<WebElement> findElements(By by) {
		return element.findElements(by);
	}

	public WebElement findElement(By by) {
		return element.findElement(by);
	}

	public boolean isDisplayed() {
		return element.isDisplayed();
	}

	public Point getLocation() {
		return element.getLocation();
	}

	public Dimension getSize() {
		return element.getSize();
	}

	public Rectangle getRect() {
		return element.getRect();
	}

	public String getCssValue(String propertyName) {
		return element.getCssValue(propertyName);
	}

	public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
		return element.getScreenshotAs(target);
	}
}
