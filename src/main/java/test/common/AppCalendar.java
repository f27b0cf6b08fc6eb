package test.common;

import java.util.Calendar;

import org.apache.commons.lang.ArrayUtils;
import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.openqa.selenium.WebElement;

public class AppCalendar extends AppElement {
	/**
	 * Each calendar keeps its own navigation elements, so a second calendar on the screen leaves
	 * the first one's alone.
	 */
	WebElement prevMonth;
	WebElement nextMonth;
	WebElement monthYearLabel;
	/* Instance of date cell */
	WebElement dateCell;

	public AppCalendar(String id) throws Exception {
		super(id);
		element = SgElement.getSgElement("id",id);
		/* Finding Date picker elements for browser */
		if (SgCapabilities.amIOnBrowser()) {
			monthYearLabel = SgElement.getSgElement("xpath","//*[@class='-kony-w-c-cell -kony-w-c-yemo  -kony-w-c-yemo-skin']");
			prevMonth = SgElement.getSgElement("xpath","//*[@class='-kony-w-c-prev-nav-left-link']");
			nextMonth = SgElement.getSgElement("xpath","//*[@class='-kony-w-c-next-nav-right-link']");
			/* Finding Date picker elements for Android */
		} else if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			monthYearLabel = element.findElementsByClassName("android.widget.TextView").get(0);
			prevMonth = element.findElementsByClassName("android.widget.Button").get(0);
			nextMonth = element.findElementsByClassName("android.widget.Button").get(1);
		} /* Finding Date picker elements for iOS */
		else if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS")) {
			monthYearLabel = element.findElementsByClassName("UIAStaticText").get(0);
			prevMonth = element.findElementsByClassName("UIAButton").get(0);
			nextMonth = element.findElementsByClassName("UIAButton").get(1);
		}
	}

	/**
	 * Function to select a date from Date picker
	 * 
	 * @param day
	 * @param month
	 * @param year
	 * @throws Exception
	 */
	public boolean clickDate(int day, int month, int year) throws Exception {
		// Index 0 is padding so January sits at 1, matching the 1-based month argument.
		String[] monthNames = { "Index0", "January", "February", "March",
				"April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		String[] currentDate = getMonthYear();
		// Loops until the header shows the target month, one click at a time; a label that never
		// matches a name (index -1) or a target the picker cannot reach keeps it stepping forever.
		while (true) {
			int cur_month = ArrayUtils.indexOf(monthNames, currentDate[0].trim());
			int cur_year = Integer.parseInt(currentDate[1].trim());
			if (year == cur_year && month == cur_month) {
				break;
			} else if (year > cur_year || (year == cur_year && month > cur_month)) {
				nextMonth.click();
				Thread.sleep(500);
				currentDate = getMonthYear();
			} else {
				prevMonth.click();
				Thread.sleep(500);
				currentDate = getMonthYear();
			}

		}
		clickDay(day);
		// Reached only once the date has been clicked; a failed click throws.
		return true;
	}

	/**
	 * Function to click day in the date picker
	 * 
	 * @param day
	 * @throws Exception
	 */
	public void clickDay(int day) throws Exception {
		// Zero-based on purpose: Calendar.set expects month 0 for January, unlike clickDate's
		// 1-based table.
		String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August",
				"September", "October", "November", "December" };
		String[] cd = getMonthYear();
		int cur_month = ArrayUtils.indexOf(monthNames, cd[0].trim());
		int cur_year = Integer.parseInt(cd[1].trim());
		Calendar cal = Calendar.getInstance();
		cal.set(cur_year, cur_month, 1);
		int date = day - 1;
		if (SgCapabilities.amIOnBrowser()) {
			// Offsets the day by the weekday of the 1st (Sunday is 1). Example: day 10 in a month
			// starting Tuesday (3) gives 9 + 3 = 12, and the browser id adds 7 more, so the cell
			// is "-kony-w-c-cell-19".
			date += cal.get(Calendar.DAY_OF_WEEK);
			String dayID = "-kony-w-c-cell-"+(date+7);
			dateCell = SgElement.getSgElement("id",dayID);
		} else if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
			date += cal.get(Calendar.DAY_OF_WEEK);
			dateCell = element.findElementsByClassName("android.widget.RelativeLayout").get(date);
		} else if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS")) {
			String label = "";
			// iOS cells are looked up by a "dd/MM/yyyy" name, so the month goes back to 1-based
			// and both parts are zero-padded, e.g. "05/03/2024".
			cur_month = cur_month+1;
			if (day < 10) {
				label += "0";
			}
			label = label + day + "/";
			if (cur_month < 10) {
				label += "0";
			}
			label = label + cur_month +"/";
			label += cur_year;
			dateCell = element.findElementByName(label);
		}

		// Selecting date - Click on the date cell
		dateCell.click();
		System.out.println("Date selected");

	}

	/**
	 * Function to get Month and year from Date picker
	 * 
	 * @return
	 * @throws Exception
	 */
	private String[] getMonthYear() throws Exception {
		String[] value;
		if (SgCapabilities.amIOnBrowser()) {
			// The browser header is split on a comma, so month and year must be comma-separated
			// there; the mobile headers are split on whitespace.
			value = monthYearLabel.getText().split(",");
		} else {
			if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")) {
				// The label is re-queried on every call because the mobile pickers may redraw it
				// after a month change.
				monthYearLabel = element.findElementsByClassName("android.widget.TextView").get(0);
			} else if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS")) {
				monthYearLabel = element.findElementsByClassName("UIAStaticText").get(0);
			}
			value = monthYearLabel.getText().split("\\s+");
		}
		return value;
	}
}
