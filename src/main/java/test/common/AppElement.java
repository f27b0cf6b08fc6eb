/*
 * Wraps one SgElement, found by a locator type and value, and passes most actions on to it. It
 * picks iOS, Android or desktop behavior from SgConfig's mobile OS and the Driver's capabilities.
 * The id-based and scrolling constructors wait for the element to be enabled before looking it up.
 * Typing clears the field, enters the text, then presses a keyboard action. Static helpers act on
 * the whole screen: waiting for elements, swiping, tapping the keyboard's Search key, and
 * scrolling until a named or id element shows. Device queries ask the Appium host for the
 * session's device name, then run adb commands on the host.
 */
package test.common;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidKeyCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;
import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.Gestures;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.kony.qa.stargate.wrappers.appy.Wait;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class AppElement
{
	/**
	 * Locator type handed to the lookup in the id constructors. It stays "id" unless a constructor
	 * taking a locatorType argument replaces it. In the two-string constructor the parameter named
	 * locator shadows this field, so the field is left unchanged there.
	 */
	String locator = "id";
	/**
	 * Every instance method delegates to this element. The index constructor can leave it null,
	 * and any later call then throws NullPointerException.
	 */
	SgElement element;
	/**
	 * Taken once per instance from the Driver singleton. It is read for capability checks and to
	 * wrap child WebElements in new SgElements.
	 */
	Driver driver = Driver.getInstance();

	/*
	 * id- locator id
	 */
	public AppElement(String id) throws Exception
	{
		locator = "id";
		// The boolean from the 30-second wait is not checked. The lookup runs even after a
		// timeout, so any failure then surfaces from getSgElement.
		waitForEnable(id);
		// The false here is the same allowScrolingUpward flag the next constructor passes through.
		element = SgElement.getSgElement(locator, id, false);
	}
	
	/*
	 * id- locator id
	 * scrolable allowed vertically
	 */
	public AppElement(String id,boolean allowScrolingUpward) throws Exception
	{
		locator = "id";
		waitForEnable(id);
		element = SgElement.getSgElement(locator, id,allowScrolingUpward);
	}
	
	/**
	 * Unlike the other locator constructors, this one does no enable-wait before the lookup.
	 */
	public AppElement(String locatortype,String locator) throws Exception
	{
		element = SgElement.getSgElement(locatortype, locator, false);
	}
	
	/**
	 * Wraps an element that was already found. The list builders below use it so that no second
	 * lookup or wait happens.
	 */
	public AppElement(SgElement element) throws Exception
	{
		this.element = element;
	}
	
	/*
	 * id- locator id
	 * index : index of the element if multiple found
	 * 
	 */
	public AppElement(String id ,int index) throws Exception
	{
		locator = "id";
		List<SgElement> elementList = SgElement.getSgElements(locator, id);
		// The index must be below the match count. For example, with 3 matches, index 2 picks the
		// third, while index 3 leaves element null. A negative index passes both checks and makes
		// get throw.
		if(elementList.size() > 0 && elementList.size() > index)
		{
			element = elementList.get(index);
		}
		else
		{
			// A null element here makes every later instance call throw NullPointerException.
			element = null;
		}
	}
	
	/*
	 * locatorType- locatortype
	 * locator- locator id
	 * scrolable allowed vertically
	 */
	public AppElement(String locatorType, String locator, boolean allowScrolingUpward) throws Exception
	{
		this.locator = locatorType;
		waitForEnable(locatorType, locator);
		element = SgElement.getSgElement(locatorType, locator, allowScrolingUpward);
	}
	
	/*
	 * locatorType- locatortype
	 * locator- locator id
	 * index : index of the element if multiple found
	 * 
	 */
	public AppElement(String locatorType, String locator, int index) throws Exception
	{
		this.locator = locatorType;
		waitForEnable(locatorType, locator); // waiting only on first element out of all elements found. 
		element = SgElement.getSgElement(locatorType, locator, index);
	}

	//Types the text in the element and then clicks Done (iOS) or hides the keyboard
	public void type(String text)
	{
		typeWithAction(text, "Done");
	}
	
	public void typeAndClickNext(String text)
	{
		typeWithAction(text, "Next");
	}
	
	public void typeAndClickPrevious(String text)
	{
		typeWithAction(text, "Previous");
	}
	
	//Action can be: "Done", "Next", "Previous"; to click after the text enter in the element
	private void typeWithAction(String text,String action)
	{
		// If reading the OS throws, mobileOS stays null. Neither clearing nor typing then happens,
		// and nothing is thrown to the caller.
		String mobileOS = null;
		try
		{
			mobileOS = SgConfig.getInstance().getMobileOS();
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
		if(mobileOS != null)
		{
			// Clearing first means the new text replaces the field's contents instead of adding to
			// them.
			clear(mobileOS);
			typeText(mobileOS, text, action);
		}
	}

	private void typeText(String mobileOS, String text, String action)
	{
		try
		{
			// iOS sets the value in one call. Every other OS, desktop included, clicks to focus
			// and then sends keys, with 200 ms pauses around the click.
			if (mobileOS.equalsIgnoreCase("iOS"))
			{
				element.setValue(text);
			}
			else
			{
				Thread.sleep(200);
				element.click();
				Thread.sleep(200);
				element.sendKeys(text);
			}
		}
		catch (Exception e)
		{
			System.out.println("Unable to type the text: "+text);
			e.printStackTrace();
		}
		finally
		{
			// The action step sits in finally, so it runs even when typing failed. Its own
			// exceptions are caught and printed too, so the public type methods do not throw from
			// these steps.
			try
			{
				if (mobileOS.equalsIgnoreCase("iOS"))
				{
					// On iOS the keyboard toolbar's first UIAButton is treated as Previous and the
					// second as Next. Each waits 1 second for the toolbar, which is looked up with
					// no enable-wait. With fewer buttons, get throws and the catch below prints
					// it.
					if(action.equals("Previous"))
					{
						Thread.sleep(1000);
						AppElement toolBar = new AppElement("class", "UIAToolbar");
						List<AppElement> toolBarButtons = toolBar.getChildElementsByClassName("UIAButton");
						if(toolBarButtons.get(0).isEnabled())
						{
							toolBarButtons.get(0).click();
						}
					}
					else if (action.equals("Next"))
					{
						Thread.sleep(1000);
						AppElement toolBar = new AppElement("class", "UIAToolbar");
						List<AppElement> toolBarButtons = toolBar.getChildElementsByClassName("UIAButton");
						if(toolBarButtons.get(1).isEnabled())
						{
						toolBarButtons.get(1).click();
						}
					}
					else
					{
						// Any iOS action other than Previous or Next, "Done" included, clicks the
						// element whose id is "Done".
						SgElement.getSgElement("id", "Done",false).click();
					}
				}
				else
				{
					// Off iOS the action argument is not used: Next, Previous and Done all click
					// the field again and hide the keyboard.
					element.click();
					hideKeyboard();
				}
			}
			catch (Exception e)
			{
				System.out.println("Type failed to press escape or Done button");
				e.printStackTrace();
			}
		}
	}

	private void clear(String platform)
	{
		// The first branch is taken on a non-desktop, non-iOS platform, and inside it only
		// "android" clears; any other platform name does nothing. Desktop or iOS take the else
		// branch and do a plain clear. For example, "android" on a phone clears and then hides the
		// keyboard, while "iOS" just clears.
		if (!driver.sgCapabilities.isDesktop() && !platform.equalsIgnoreCase("iOS"))
		{
			if (platform.equalsIgnoreCase("android"))
			{
				try
				{
					element.clear();
					Thread.sleep(200);
				}
				catch (Exception e)
				{
					System.out.println("Unable to do clear on element");
					e.printStackTrace();
				}
				finally
				{
					// In finally, the click and keyboard hide run even when clear failed. typeText
					// then clicks the field again before sending keys.
					try
					{
						element.click();
						hideKeyboard();
					}
					catch (Exception e)
					{
						System.out.println("PressEscape fail inside clear on element");
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			try
			{
				element.clear();
				Thread.sleep(200);
			}
			catch (Exception e)
			{
				System.out.println("Unable to do clear on element");
				e.printStackTrace();
			}
		}
	}
	
	public void setValue(String value)
	{
		element.setValue(value);
	}
	
	/**
	 * Reaching the top uses Gestures.swipeDown on Android and Gestures.swipeUp on every other OS.
	 * swipeBottom below is the mirror image.
	 */
	public static void swipeTop() throws Exception
	{
		if( SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
		{
			Gestures.swipeDown();
		}
		else
		{
			Gestures.swipeUp();
		}
	}
	
	public static void swipeBottom() throws Exception
	{
		if( SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
		{
			Gestures.swipeUp();
		}
		else
		{
			Gestures.swipeDown();
		}
	}
	/**
	 * Instance swipeUp maps to the element's swipeTop, and swipeDown maps to swipeBottom, each
	 * passing any percent and scroll flag through.
	 */
	public void swipeUp() throws Exception 
	{
		element.swipeTop();
	}
	
	public void swipeUp(int percentHeightToSwipe) throws Exception 
	{
		element.swipeTop(percentHeightToSwipe);
	}
	
	public void swipeUp(int percentHeightToSwipe , boolean isScrollable) throws Exception 
	{
		element.swipeTop(percentHeightToSwipe,isScrollable);
	}
	
	public void swipeDown() throws Exception
	{
		element.swipeBottom();
	}
	
	public void swipeDown(int percentHeightToSwipe) throws Exception 
	{
		element.swipeBottom(percentHeightToSwipe);
	}
	
	public void swipeDown(int percentHeightToSwipe , boolean isScrollable) throws Exception 
	{
		element.swipeBottom(percentHeightToSwipe,isScrollable);
	}
	
	/**
	 * Defaults are 65 percent of the element's width and isScrollable true. The right-swipe
	 * overloads use the same defaults.
	 */
	public void swipeLeft() throws Exception 
	{
		swipeLeft(65,true);
	}
	
	public  void swipeLeft(int percentWidthToSwipe) throws Exception 
	{
		swipeLeft(percentWidthToSwipe, true);
	}
	
	public void swipeLeft(int percentWidthToSwipe , boolean isScrollable) throws Exception 
	{
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			// On iOS the swipe runs horizontally through the element's center, with isScrollable
			// ignored. For example, width 400 at 65% gives 260. With center x 200 that makes
			// startx 70 and endx 330, at a fixed y. Integer division drops any fraction.
			int widthToSwipe = (percentWidthToSwipe * element.getSize().width) / 100;
			int endx = element.getCenter().x + (widthToSwipe / 2);
			int startx = element.getCenter().x - (widthToSwipe / 2);
			int starty = element.getCenter().y;
			int endy = element.getCenter().y;
			Gestures.swipe(startx, starty, endx, endy);
		}
		else
		{
			element.swipeLeft(percentWidthToSwipe, isScrollable);
		}
	}
	
	public void swipeRight() throws Exception 
	{
		swipeRight(65,true);
	}
	
	public void swipeRight(int percentWidthToSwipe) throws Exception
	{
		swipeRight(percentWidthToSwipe,true);
	}
	
	public void swipeRight(int percentWidthToSwipe , boolean isScrollable) throws Exception 
	{
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			int widthToSwipe = (percentWidthToSwipe * element.getSize().width) / 100;
			// Mirror of swipeLeft: with the same numbers, startx is 330 and endx is 70.
			int endx = element.getCenter().x - (widthToSwipe / 2);
			int startx = element.getCenter().x + (widthToSwipe / 2);
			int starty = element.getCenter().y;
			int endy = element.getCenter().y;
			Gestures.swipe(startx, starty, endx, endy);
		}
		else
		{
			element.swipeRight(percentWidthToSwipe,isScrollable);
		}
	}
	public void swipeRightSlider(int percentWidthToSwipe) throws Exception
	{
		element.swipeRightSlider(percentWidthToSwipe);
	}
	
	public void swipeLeftSlider(int percentWidthToSwipe) throws Exception
	{
		element.swipeLeftSlider(percentWidthToSwipe);
	}
	
	public void tapForSPAAndroid() throws Exception
	{
		element.tapForSPAAndroid();
	}
	
	public void click()
	{
		element.click();
	}
	
	public void scrollTo() throws Exception
	{
		element.scrollTo();
	}
	
	public boolean isCompleteElementVisible()
	{
		return element.isCompleteElementVisible();
	}
	
	public boolean isDisplayed()
	{
		return element.isDisplayed();
	}
	
	public boolean isElementVisible() throws Exception
	{
		// iOS answers with isDisplayed. Every other OS uses the element's own isElementVisible.
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			return element.isDisplayed();
		}
		else
		{
			return element.isElementVisible();
		}
	}
	
	public static boolean isElementVisible(String locatorType, String locator) throws Exception
	{
		// On iOS the element is looked up without upward scrolling and asked isDisplayed. Other
		// platforms ask SgElement.isElementVisible by locator directly.
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			return SgElement.getSgElement(locatorType,locator,false).isDisplayed();
		}
		else
		{
			return SgElement.isElementVisible(locatorType, locator);
		}
	}
	
	
	/*
	 * Check if the element has been Checked
	 * returns True if checked
	 */
	public boolean isChecked()
	{
		// On desktop, a "Checked" attribute equal to "true" returns true. A null attribute returns
		// false through the caught NullPointerException. Any other value falls through to the iOS
		// check and then to element.isChecked.
		if (driver.sgCapabilities.isDesktop())
		{
			try
			{
				if (element.getAttribute("Checked").equalsIgnoreCase("true"))
				{
					return true;
				}
			}
			catch (NullPointerException e)
			{
				return false;
			}
		}
		// iOS reads the switch's "value" attribute. Anything other than "true" or "false" prints a
		// note and falls through to element.isChecked. No NullPointerException is caught in this
		// branch.
		if (driver.sgCapabilities.isIOS())
		{
			  if (element.getAttribute("value").equalsIgnoreCase("true"))
			  {
			   return true;
			  }
			  else if (element.getAttribute("value").equalsIgnoreCase("false"))
			  {
			   return false;
			  }
			  else
			  {
			   System.out.println("## isChecked: Not able to get the status of switch, possibly the element is not a switch");
			  }
		}
		return element.isChecked();
	}
	
	public void takeScreenshotAndCompare(String imageName) throws Exception
	{
		element.takeScreenshotAndCompare(imageName);
	}
	
	public void takeScreenshotAndCompare(String imageName,boolean isComparisonInBothOrientations) throws Exception
	{
		element.takeScreenshotAndCompare(imageName,isComparisonInBothOrientations);
	}
	
	public void takeScreenshotAndCompare(String imageName, String orientation) throws Exception
	{
		element.takeScreenshotAndCompare(imageName,orientation);
	}
	
	/**
	 * This function calculates the dimensions of the image w.r.t. device resolution
	 * @param imageName - Image to be compared
	 * @param location - Location of the element
	 * @param size - Dimensions of the element
	 * @param resolutionWidth - Device width
	 * @param resolutionHeight - Device height
	 * @param imageWidth - Image width
	 * @param imageHeight - Image height
	 * @throws Exception
	 */
	public void getDimensions(String Orientation, String imageName, Point location, Dimension size,int resolutionWidth, int resolutionHeight, int imageWidth, int imageHeight) throws Exception
	{
		element.getDimensions(Orientation, imageName, location, size, resolutionWidth, resolutionHeight, imageWidth, imageHeight);
	}
	
	public void tryKeepAtCenter(boolean isHorizontal, boolean isVertical, boolean forced) throws Exception
	{
		element.tryKeepAtCenter(isHorizontal, isVertical, forced);
	}
	
	public void tryKeepAtCenter() throws Exception
	{
		element.tryKeepAtCenter();
	}
	
	public void tryKeepAtCenter(boolean horizontal, boolean vertical) throws Exception
	{
		element.tryKeepAtCenter(horizontal, vertical);
	}
	
	public void tryKeepAtCenter(boolean forced) throws Exception
	{
		element.tryKeepAtCenter(forced); 
	}
	
	public void press() throws Exception
	{
		element.press();
	}
	
	public void clickAtLeftTopCorner() throws Exception
	{
		element.clickAtLeftTopCorner();
	}
	
	public void tryMoveToTop(int scrollSpeed) throws Exception
	{
		element.tryMoveToTop(scrollSpeed);
	}
	
	public void tryMoveToBottom(int scrollSpeed) throws Exception
	{
		element.tryMoveToBottom(scrollSpeed);
	}
	
	//DoubleTap on the element
	
	public void doubleTap( int x, int y) throws Exception
	{
		element.doubleTap(x, y);
	}
	
	//Verifies if the password is visible and matches the userpassword entered	
	public void verifyPassword(String passwordText) throws Exception
	{
		element.verifyPassword(passwordText);
	}
	
	public Point getLocation()
	{
		return element.getLocation();
	}

	public Point getCenter() throws Exception
	{
		return element.getCenter();
	}

	public boolean isEnabled()
	{
		return element.isEnabled();
	}

	
	/*
	 * Wait for the element To be Clickable
	 * @param id : ID of the element
	 * @param time : Time duration for which wait is required
	 */
	public static boolean waitForEnable(String id,int time) throws Exception
	{
		// Desktop waits through Selenium's WebDriverWait by id. Other platforms use
		// Wait.waitForEnable with locator type "id".
		Driver d = Driver.getInstance();
		if(d.sgCapabilities.isDesktop())
		{
			return waitForEnableWith(id, time);
		}
		return Wait.waitForEnable("id",id, time);
	}
	
	/**
	 * Same as the two-argument form, with a fixed 30-second timeout.
	 */
	public static boolean waitForEnable(String id) throws Exception
	{
		Driver d = Driver.getInstance();
		if(d.sgCapabilities.isDesktop())
		{
			return waitForEnableWith(id, 30);
		}
		return Wait.waitForEnable("id",id, 30);
	}
	
	/*
	 * Wait for the element To be Clickable
	 * @param locatorType : type of the locator
	 * @param locator : locator of the element
	 * @param time : Time duration for which wait is required
	 */
	public static boolean waitForEnable(String locatorType, String locator, int time) throws Exception
	{
		Driver d = Driver.getInstance();
		// The Selenium path is taken only for "id" locators on desktop. Any other locator type
		// goes to Wait even on desktop.
		if(d.sgCapabilities.isDesktop() && locatorType.equalsIgnoreCase("id"))
		{
			return waitForEnableWith(locator, time);
		}
		return Wait.waitForEnable(locatorType, locator, time);
	}
	
	public static boolean waitForEnable(String locatorType, String locator) throws Exception
	{
		Driver d = Driver.getInstance();
		if(d.sgCapabilities.isDesktop() && locatorType.equalsIgnoreCase("id"))
		{
			return waitForEnableWith(locator, 30);
		}
		return Wait.waitForEnable(locatorType,locator, 30);
	}
	
	private static boolean waitForEnableWith(String id, int time) throws Exception
	{
		Driver d = Driver.getInstance();
		// time is the WebDriverWait timeout in seconds.
		WebDriverWait wait = new WebDriverWait(d.getAppy(), time);
		
		try
		{
			// elementToBeClickable waits until the element is both visible and enabled.
			wait.until(ExpectedConditions.elementToBeClickable(By.id(id)));
			return true;
		}
		catch(Exception e)
		{
			// A timeout or lookup failure is printed and turned into false instead of being
			// thrown.
			e.printStackTrace();
			return false;
		}
	}
	
	public String getText() throws Exception
	{
		return element.getText();
	}
	
	public Dimension getSize() throws Exception
	{
		return element.getSize();
	}
	
	public String getAttribute(String widgetProperty) throws Exception
	{
		return element.getAttribute(widgetProperty);
	}
	
	public static void clickOnPoint(int x, int y) throws Exception
	{
		Driver driver = Driver.getInstance();
		// Taps at absolute screen coordinates. The driver must be an AppiumDriver, or the cast
		// throws ClassCastException.
		TouchAction ta = new TouchAction((AppiumDriver)driver.getAppy()).tap(x, y);
		ta.perform();
	}
	
	
	/*
	 * Get the AppElements
	 * @param id : ID of the element
	 */
	public static List<AppElement> getAppElements(String id) throws Exception
	{
		// Returns an empty list when nothing matches. Each match is wrapped without any
		// enable-wait.
		List<AppElement> appElements = new ArrayList<AppElement>();
		List<SgElement> elementList = SgElement.getSgElements("id", id);
		Iterator<SgElement> itr = elementList.iterator();
		while (itr.hasNext())
		{
			appElements.add(new AppElement(itr.next()));
		}
		return appElements;
	}
	
	
	/**
	 * Simply clicks on the Search button present on Key board 
	 * @throws Exception
	 */
	public static void clickSearch() throws Exception
	{
		// On Android, a "Device" config value of "Phone" taps the phone position (92% by 95% of
		// the window). Any other value taps the tablet position (92% by 75%). iOS taps the element
		// named "Search". Any other OS does nothing.
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
	{
		if(SgConfiguration.getInstance().getKeyValue("Device").equalsIgnoreCase("Phone"))
			clickSearchMobile();
		else
			clickSearchTablet();
	}
	if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
	{
		Gestures.clickByName("Search");
	}
	}
	
	/**
	 * Unlike clickSearch, this skips the Device check and always uses the phone position on
	 * Android.
	 */
	public static void clickSearchPhone() throws Exception
	{
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
		{
			// The phone's Search key, at 92% and 95% of the window size.
			clickSearchMobile();
		}
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			Gestures.clickByName("Search");
		}
	}
	
	private static void clickSearchTablet() throws Exception
	{
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
		{
		Driver driver = Driver.getInstance();
        RemoteWebDriver drv = driver.getAppy();
		Dimension dim = drv.manage().window().getSize();
		System.out.println("Screen Dimension: "  + dim.toString());
		// Positions are whole-number percentages of the window size. For example, 1280 by 800
		// gives x 1177 and y 600.
		clickOnPoint(((dim.width * 92) / 100), (dim.height * 75) / 100);
		System.out.println("Clicked at- X: " + (dim.width * 92) / 100 + " Y: " + (dim.height * 75) / 100);
		}
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			Gestures.clickByName("Search");
		}
	}
	
	private static void clickSearchMobile() throws Exception
	{
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
		{
		Driver driver = Driver.getInstance();
        RemoteWebDriver drv = driver.getAppy();
		Dimension dim = drv.manage().window().getSize();
		System.out.println("Screen Dimension: "  + dim.toString());
		// For example, a 720 by 1280 window gives x 662 and y 1216.
		clickOnPoint(((dim.width * 92) / 100), (dim.height * 95) / 100);
		System.out.println("Clicked at- X: " + (dim.width * 92) / 100 + " Y: " + (dim.height * 95) / 100);
		}
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
		{
			Gestures.clickByName("Search");
		}
	}
	
	
	/**
	 * Waits for the element with the given name and then if visible clicks on it. 
	 * Also returns status True if click is performed.
	 * @param Text : name of the object/element which has to be clicked
	 */
	public static boolean clickByName(String Text) throws Exception
	{
		// The click is attempted only after waitForName reports the element. Otherwise an error is
		// printed and false is returned, without throwing.
		boolean Status = false;
		if (waitForName(Text))
		{
			System.out.println("Clicking on the text : " + Text);
			Gestures.clickByName(Text);
			Status = true;
		}
		else
		{
			System.out.println("### ERROR #########################################################");
			System.out.println("Could not find text :" + Text + " To perform Click Action");
		}
		return Status;
	}
	
	
	/**
	 * This method waits for the element using name attribute
	 * @param Text : name of the element
	 * @return:  'True' if element is present else 'False'
	 */
	public static boolean waitForName(String Text) throws Exception
	{
		// Waits by the "name" locator using the two-argument Wait.waitForEnable, whose timeout is
		// set there.
		return Wait.waitForEnable("name", Text);
	}
	
	/**
	 * This method waits for the element using name attribute
	 * @param Text : name of the element
	 * @return:  'True' if element is present else 'False'
	 */
	public static boolean waitForName(String Text, int TimeInSecs) throws Exception
	{
		return Wait.waitForEnable("name", Text, TimeInSecs);
	}
	
	
	/** 
	 * This method is dedicated to enable scroll to the Element
	 * Swipes the screen until the element is visible, at most 10 times
	 */
	public static void scrollUntilVisible(String name) throws Exception
	{
		try
		{
		int count = 0;
        // Visibility is checked before each swipe, so there are at most 10 swipes and 11 checks,
        // with 500 ms between swipes. For example, an element that appears after the third swipe
        // stops the loop at the fourth check. Running out of swipes ends quietly. An exception
        // from a check is printed as "No Element present" and not rethrown.
        while(isElementVisible("name",name) == false && count<10)
        {
       	 	swipeTop();
       	 	count++;
       	 	Thread.sleep(500);
        }
		}
		catch(Exception e)
		{
			System.out.println("###AppElement:  No Element present with name : "+name);
		}
	}
	
	//Scroll on this element until the named element is visible
	public void scrollUntilVisibleOnElement(String name) throws Exception
	{
		try
		{
			int count = 0;
	        // Same loop as scrollUntilVisible, but each swipe is made on this element rather than
	        // on the whole screen.
	        while(isElementVisible("name",name) == false && count<10)
	        {
	           count++;
	           element.swipeTop();
	           Thread.sleep(500);
	        }
		}
		catch(Exception e)
		{
			System.out.println("###AppElement:  No Element present with name : "+name);
		}
	}
	
	//Scroll on this element until the element with the id is visible
		public void scrollUntilVisibleByID(String id) throws Exception
		{
			try
			{
				int count = 0;
		        // Same bounded loop on this element, checking visibility by id instead of by name.
		        while(isElementVisible("id",id) == false && count<10)
		        {
		           count++;
		           element.swipeTop();
		           Thread.sleep(500);
		        }
			}
			catch(Exception e)
			{
				System.out.println("###AppElement:  No Element present with id : "+id);
			}
		}
	//Scroll the screen until the element with the id is visible
	public static void scrollScreenUntilVisibleByID(String id) throws Exception
	{
		try
		{
			int count = 0;
	        // Same bounded whole-screen loop as scrollUntilVisible, checking by id.
	        while(isElementVisible("id",id) == false && count<10)
	        {
	      	 	swipeTop();
	       	 	count++;
	       	 	Thread.sleep(500);
	        }
		}
		catch(Exception e)
		{
			System.out.println("###AppElement:  No Element present with id : "+id);
		}
	}
	
	
	
	/*
	 * Get all the elements by class
	 * @param className : className of the element
	 */
	public static List<AppElement> getElementlistByClassName(String className) throws Exception
	{
		List<AppElement> appElements = new ArrayList<AppElement>();
		List<SgElement> elementList = SgElement.getSgElements("class", className);
		Iterator<SgElement> itr = elementList.iterator();
		while (itr.hasNext())
		{
			appElements.add(new AppElement(itr.next()));
		}
		return appElements;
	}
	
	//On desktop the elements are looked up by their class attribute through XPath
	public List<AppElement> getChildElementsByClassName(String className) throws Exception
	{
		List<AppElement> appElements = new ArrayList<AppElement>();
		
		List<WebElement> elementList;
		if(driver.sgCapabilities.isDesktop())
		{
			// On desktop, children are matched by exact equality of the class attribute through
			// XPath, searched below this element only.
			elementList = element.findElementsByXPath(".//*[@class='"+ className +"']");
		}
		else
		{
			// Off desktop, children are matched by By.className within this element's subtree.
			elementList = element.findElements(By.className(className));
		}
		for(int i=0 ; i<elementList.size(); i++)
		{
			// Each child WebElement is wrapped in a new SgElement bound to the current driver, so
			// the returned AppElements need no further lookup.
			appElements.add(new AppElement(new SgElement(elementList.get(i),driver.getAppy())));
		}
		return appElements;
	}
	
	public Boolean hasChildElementsByClassName(String className) throws Exception
	{
		List<WebElement> elementList;
		if(driver.sgCapabilities.isDesktop())
		{
			// The class name is placed between single quotes in the XPath, so a name containing a
			// single quote breaks the expression.
			elementList = element.findElementsByXPath(".//*[@class='"+ className +"']");
		}
		else
		{
			elementList = element.findElements(By.className(className));
		}
		if(elementList.size()>0)
		{
			return true;
		}
		return false;
	}
	
	public List<AppElement> getChildElementsById(String id) throws Exception
	{
		List<AppElement> appElements = new ArrayList<AppElement>();
		// Searches only below this element, on every platform, with no desktop XPath branch.
		List<WebElement> elementList =  element.findElements(By.id(id));
		for(int i=0 ; i<elementList.size(); i++)
		{
			appElements.add(new AppElement(new SgElement(elementList.get(i), driver.getAppy())));
		}
		return appElements;
	}
	
	public Boolean hasChildElementsById(String id) throws Exception
	{
		List<WebElement> elementList =  element.findElements(By.id(id));
		if(elementList.size()>0)
		{
			return true;
		}
		
		return false;
	}
	
	public static void hideKeyboard() throws Exception
	{
		try
		{
			// Asks Appium to hide the keyboard. Failure is expected when no keyboard is shown.
			Driver driver = Driver.getInstance();
			((AppiumDriver)driver.getAppy()).hideKeyboard();
		}
		catch(Exception e)
		{
			System.out.println("###AppElement:  Not able to hide Keyboard, possibly there is no Keyboard to hide.");
			
			// On Android the fallback sends the ESCAPE key code. Other platforms only print the
			// message. An exception from this fallback is not caught.
			if( SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
			{
				Driver driver = Driver.getInstance();
				((AndroidDriver)driver.getAppy()).pressKeyCode(AndroidKeyCode.KEYCODE_ESCAPE);
			}
		}
	}
	
	//clear, type the text and click in search button
	public void typeAndClickSearch(String text) throws Exception
	{
	// Android clears and sends keys without first clicking the field, and iOS sets the value. On
	// any other OS nothing is typed, but clickSearch still runs.
	if( SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android"))
	{
		element.clear();
		element.sendKeys(text);
	}
	if( SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS"))
	{
		element.setValue(text);
	}
	clickSearch();
	}
	
	/**
	 * Queries the Appium host for the session's details and returns the deviceName field of its
	 * JSON "value" object. Any failure is printed and yields null.
	 */
	private static String getDeviceID() throws Exception 
	{
		Driver driver = Driver.getInstance();
		SgConfiguration sgconfig = SgConfiguration.getInstance();

		try {
			SessionId sessionId = driver.getAppy().getSessionId();
			String appiumHostUrl = sgconfig.getKeyValue("url");

			// The configured url gets /session/ plus the current session id appended. A plain GET
			// to it returns the session description.
			appiumHostUrl = appiumHostUrl + "/session/" + sessionId;
			CloseableHttpClient httpclient = HttpClients.createDefault();
			HttpGet request = new HttpGet(appiumHostUrl);
			CloseableHttpResponse response = httpclient.execute(request);

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String result = "";
			String line = "";
			// Lines are joined with no separators; JSON parsing does not need them.
			while ((line = rd.readLine()) != null) {
				result = result + line;
			}
			httpclient.close();
			JSONObject responsejson = new JSONObject(result);
			JSONObject value = responsejson.getJSONObject("value");
			return value.getString("deviceName");

		} catch (Exception e) {
			System.out.println("Couldn't fetch the deviceId");
			e.printStackTrace();
		}
		return null;
	}

	public static void setAppToForeground() throws Exception {
		if (SgConfiguration.getInstance().isIOS()) {
			System.out.println("This method is not implemented for iOS ");
		} else if (SgConfiguration.getInstance().isAndroid()) {
			SgConfiguration sg = SgConfiguration.getInstance();
			String deviceId = getDeviceID();

			String appPackage = sg.getKeyValue("apppackage");
			String appActivity = sg.getKeyValue("launchactivity");
			// Builds an "am start -n package/activity" command aimed at the device by its serial.
			// A null device id is placed into the string as the text "null".
			String startAppActivityCommand = "adb -s " + deviceId + " shell am start -n " + appPackage + "/"
					+ appActivity;

			// The process is started and not waited on or read. The method returns while the
			// activity launch may still be running.
			Runtime.getRuntime().exec(startAppActivityCommand);
		}
	}

	private static String executeCmdCommand(String Command) {
		Process p;
		String cmdOutput = "";
		try {
			System.out.println("Executing the cmd : " + Command);
			p = Runtime.getRuntime().exec(Command);
			// Waits for the command to exit before reading its standard output. Standard error is
			// not read.
			p.waitFor();

			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Each line is added after a newline, so lines "a" and "b" give "\na\nb". Callers
				// trim or search this text.
				cmdOutput = cmdOutput + "\n" + line;
			}
			reader.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		return cmdOutput;
	}

	public static String getDeviceDateTime() throws Exception {
		SgConfiguration sg = SgConfiguration.getInstance();
		String dateTime = "";
		if (sg.isAndroid()) {
			String deviceId = getDeviceID();
			// %r gives 12-hour time with AM/PM. Output shaped like dd/mm/yyyy_hh:mm:ss AM becomes
			// "dd/mm/yyyy hh:mm:ss AM" after the split on "_", once trimmed of the newline that
			// executeCmdCommand puts before each line. Output without "_" makes parts[1] throw.
			String dvcDateTimeCommand = "adb -s " + deviceId + " shell date +%d/%m/%Y_%r";

			// trim removes the leading newline that executeCmdCommand adds, so the split sees the
			// bare output.
			String dvcDateTime = executeCmdCommand(dvcDateTimeCommand).trim();
			String[] parts = dvcDateTime.split("_");
			dateTime = parts[0] + " " + parts[1];
		} else if (sg.isIOS()) {

			// iOS uses the host clock in the format "dd/MM/yyyy hh:mm:ss a", with 12-hour hours
			// and an AM/PM marker, as the Android branch gives.
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			Date date = new Date();
			dateTime = dateFormat.format(date);
		}
		return dateTime;
	}

	public static String getDeviceDate() throws Exception {
		String dvcDateTime = getDeviceDateTime();
		String delimCharacters = " ";
		// A limit of 2 splits only at the first space, so "dd/MM/yyyy hh:mm:ss AM" gives
		// "dd/MM/yyyy" and "hh:mm:ss AM". If the OS is neither Android nor iOS, the empty string
		// yields one empty part.
		String[] parts = dvcDateTime.split(delimCharacters, 2);
		return parts[0];
	}

	public static String getDeviceTime() throws Exception {
		String dvcDateTime = getDeviceDateTime();
		String delimCharacters = " ";
		String[] parts = dvcDateTime.split(delimCharacters, 2);
		// For an empty date-time there is no second part, so this index throws
		// ArrayIndexOutOfBoundsException.
		return parts[1];
	}
	
	/** This method helps to determine if keyboard is visible and returns boolean hasInputSurface
	 * in Case of Android Apps using ADB command
	 * @return true if the input method window has a surface
	 * @throws Exception
	 */
	public static boolean isKeyboardVisible() throws Exception
	{
		String command = "adb -s " + getDeviceID() + " shell dumpsys window InputMethod | grep \"mHasSurface\" ";
		String cmdOutput = executeCmdCommand(command);
		// Takes the text after the last "=" in the output. With no "=", lastIndexOf gives -1, and
		// the whole output is used.
		String val = cmdOutput.substring(cmdOutput.lastIndexOf("=") + 1);
		// Boolean.valueOf is true only for "true" in any case. An output ending "mHasSurface=true"
		// gives true, and anything else, including empty output, gives false.
		return Boolean.valueOf(val.trim());
	}
	
	
}
