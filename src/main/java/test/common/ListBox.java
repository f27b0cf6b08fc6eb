/*
 * Selects a value from a list box. On iOS it sends the value to the first picker wheel and taps
 * Done; on Android it taps the item by name. The static variant does nothing on other platforms.
 */
package test.common;

import java.util.List;

import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.Gestures;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class ListBox extends AppElement {

	public ListBox(String listBoxid) throws Exception {
		super(listBoxid);

		
	}
	
	public static void selectFromListBox(String value) throws Exception {
		Driver driver = Driver.getInstance();
		if(SgCapabilities.amIiOS()){
			List<WebElement> picker = driver.getAppy().findElements(By.className("UIAPickerWheel"));	
			picker.get(0).sendKeys(value);
			SgElement.getSgElement("id","Done").click();
			
			Thread.sleep(1000);
		} else if (SgCapabilities.amIAndroid()) {
			Gestures.clickByName(value);
		}

	}

	public void selectLable(String value) throws Exception {
		Driver driver = Driver.getInstance();
		
		// On a desktop run, the list is opened, the item is clicked by name, and then the list
		// element is clicked again to close it.
		if (driver.sgCapabilities.isDesktop()) {
			element.click();
			Gestures.clickByName(value);
			element.click();
		} else if(SgCapabilities.amIiOS()){
			List<WebElement> picker = driver.getAppy().findElements(By.className("UIAPickerWheel"));	
			picker.get(0).sendKeys(value);
			SgElement.getSgElement("id","Done").click();
			
			Thread.sleep(1000);
		} else if (SgCapabilities.amIAndroid()) {
			Gestures.clickByName(value);
		}
	}

}
