/*
 * Reads, checks and answers on-screen alert dialogs for browser, iOS and Android runs, choosing
 * the lookup by platform at each call. validateAlertMsg compares against the text found by
 * getPopUpText, the button methods look elements up by name, and acceptAlert and declineAlert
 * press dialog buttons by Android id or by their order among iOS buttons. No state is kept between
 * calls.
 */
package test.common;

import java.util.List;

import org.kony.qa.stargate.logger.SgLog;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.kony.qa.stargate.wrappers.appy.StargateException;
import org.kony.qa.stargate.wrappers.appy.Wait;
import org.openqa.selenium.Alert;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Alerts {

	
	/**
	 * Both strings are trimmed and compared ignoring case, so " OK " matches "ok". A null msg
	 * throws NullPointerException, and a missing alert surfaces as the exception from getPopUpText
	 * rather than as false.
	 */
	public static Boolean validateAlertMsg(String msg) throws Exception{
		String popUpText = getPopUpText();
		if(!popUpText.trim().equalsIgnoreCase(msg.trim())){
			return false;
		}
		return true;		
	}
	
	private static String getPopUpText() throws Exception {
		SgLog.entry("Entered: getPopUpText");
		Driver driver = Driver.getInstance();
		if (SgCapabilities.amIOnBrowser()) {
			// The wait allows 2 seconds for a browser alert, and throws if none appears before the
			// null check below is reached.
			WebDriverWait wait = new WebDriverWait(driver.getAppy(), 2);
			wait.until(ExpectedConditions.alertIsPresent());
			Alert alert = driver.getAppy().switchTo().alert();
			if (alert != null) {
				SgLog.info("Popup Opned: Getting text");
				SgLog.exit("Exit: getPopUpText");
				return alert.getText();
			} else {
				throw new StargateException("Alert not found");
			}

		} else if (SgCapabilities.amIiOS()) {
				try{
				Wait.waitForEnable("class", "StaticText", 5);
				// The second StaticText element is read as the message. Any failure, including
				// fewer than two labels, becomes a StargateException.
				List<SgElement> staticLabels = SgElement.getSgElements("class","StaticText");
				String alertText =  staticLabels.get(1).getText();
				SgLog.info("Alert Text : " + alertText);
				return alertText;	
				} catch (Exception e) {
					throw new StargateException("Alert not found");
				}
		} else if (Wait.waitForEnable("class","android.widget.FrameLayout")) {
			SgElement alertMessageElement = SgElement.getSgElement("class","android.widget.TextView");
			return alertMessageElement.getText();
		} else {
			throw new StargateException("Alert not found");
		}
	}

	public static Boolean validateAlertButton(String btnName) throws Exception {
		Boolean isPresent = false;
		SgElement btnLabel = SgElement.getSgElement("name",btnName,false);
		if (btnLabel.isDisplayed()) {
			isPresent = true;
		}
		return isPresent;		
	}
	
	public static void btnClickLable(String label) throws Exception{
		try{
			SgElement btnLabel = SgElement.getSgElement("name", label,false);
			if (btnLabel.isDisplayed()) {
				AppElement appElement = new AppElement("name",label);
				appElement.click();
			}
		}catch (Exception e) {
			System.out.println("###  No Element present with name : "+label);
			throw e;
		}
	}
	
	public static void acceptAlert() throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			SgElement btnLabel = SgElement.getSgElement("id", "android:id/button1",false);
			btnLabel.click();
		}else if (SgConfiguration.getInstance().isIOS()) {
			List<AppElement> lst = AppElement.getElementlistByClassName("Button");
			// With more than one iOS button the second is pressed, otherwise the first, and an
			// empty list throws IndexOutOfBoundsException. On a platform that is neither Android
			// nor iOS, nothing is pressed.
			if (lst.size() > 1)
			{
				lst.get(1).click();
			} 
			else 
			{
				lst.get(0).click();
			}
		}
	}
	
	public static void declineAlert() throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			SgElement btnLabel = SgElement.getSgElement("id", "android:id/button2",false);
			btnLabel.click();
		}else if (SgConfiguration.getInstance().isIOS()) {
			List<AppElement> lst = AppElement.getElementlistByClassName("Button");
			lst.get(0).click();
		}
	}
	
}
