package test.common;

import java.util.List;

import org.kony.qa.stargate.helpers.SgConfig;
import org.openqa.selenium.WebElement;

public class AppTimePicker extends AppElement {

	List<WebElement> picker;

	public AppTimePicker(String id) throws Exception {
		super(id);
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			picker = element.findElementsByClassName("android.widget.TextView");
		} else {
			picker = element.findElementsByClassName("UIAPickerWheel");
		}
	}

	/**
	 * Function to set time in Time picker
	 * 
	 * @param hours
	 * @param minutes
	 * @param periods
	 * @throws Exception
	 */
	public void setTime(String hours, String minutes, String periods)
			throws Exception {
		this.setHour(hours);
		this.setMinute(minutes);
		this.setPeriod(periods);
	}

	public void setHour(String hours) throws Exception {
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			// The Android indexes 2, 7 and 12 are the value labels of the hour, minute and period
			// columns; each has a step button just before and after it.
			this.setInPickerAndroid(2, hours);
		} else {
			this.setInPickerIOS(0, hours);
		}
	}

	public void setMinute(String minutes) throws Exception {
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			this.setInPickerAndroid(7, minutes);
		} else {
			this.setInPickerIOS(1, minutes);
		}
	}

	public void setPeriod(String periods) throws Exception {
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			this.setInPickerAndroid(12, periods);
		} else {
			this.setInPickerIOS(2, periods);
		}
	}

	/**
	 * Function to select value in android time picker android
	 * 
	 * @param index
	 * @param attribute
	 * @throws Exception
	 */
	private void setInPickerAndroid(int index, String attribute)
			throws Exception {
		String value = picker.get(index).getText();
		// Clicks the neighbouring button until the label reads the target. AM moves forward and PM
		// moves back; numbers move by comparison, so non-numeric input throws
		// NumberFormatException and an unreachable value loops forever.
		while (!value.equals(attribute)) {
			if (value.equals("AM") || value.equals("PM")) {
				if (value.equals("AM")) {
					picker.get(index + 1).click();
				} else {
					picker.get(index - 1).click();
				}
				Thread.sleep(500);
				value = picker.get(index).getText();
			} else {
				if (Integer.parseInt(value) < Integer.parseInt(attribute)) {
					picker.get(index + 1).click();
				} else {
					picker.get(index - 1).click();
				}
				Thread.sleep(500);
				value = picker.get(index).getText();

			}
		}
	}

	/**
	 * Function to select time in non-Android time pickers
	 * 
	 * @param index
	 * @param attribute
	 * @throws Exception
	 */
	private void setInPickerIOS(int index, String attribute) throws Exception {
		// iOS picker wheels accept typed values directly, so no stepping is needed.
		picker.get(index).sendKeys(attribute);
	}

	/**
	 * return the selected value in time picker
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getTime() throws Exception {
		String time;
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			// Reads the same column indexes the setters use, giving a "hh:mm AM" style string.
			time = picker.get(2).getText() + ":" + picker.get(7).getText() + " "
					+ picker.get(12).getText();
		} else {
			time = picker.get(0).getText() + ":" + picker.get(1).getText()
					+ " " + picker.get(2).getText();
		}
		return time;
	}
}
