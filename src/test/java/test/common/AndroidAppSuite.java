/*
 * A TestNG class that DeviceSuiteTest runs in a child JVM against a stub server serving
 * stubs/android-screen.json. startApp opens the app once for the class. startMethod hands each
 * test's Method to AppBaseTest, whose device-load readings DeviceSuiteTest then finds under each
 * method's name. Each test drives helpers of test.common and checks the screen that results.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A TestNG class as a user writes one for an Android app: the helpers of test.common on the screen
 * of stubs/android-screen.json behind the Appium stand-in. DeviceSuiteTest runs it as a suite of
 * its own, with sgconfig set for Android.
 */
public class AndroidAppSuite extends AppBaseTest {

	@BeforeClass
	public void startApp() throws Exception {
		// Android passes the app file, package and launch activity and a null fourth argument;
		// IOSAppSuite instead passes only the app file and a bundle id.
		beforeClass("shop.apk", "com.example.shop", ".MainActivity", null);
		// After startup, no element named debugDialog may be on the screen.
		assertTrue(AppElement.getAppElements("debugDialog").isEmpty());
	}

	@BeforeMethod
	public void startMethod(Method method) throws Exception {
		// The reflected Method gives AppBaseTest the test's name; DeviceSuiteTest expects a
		// "Method: name" heading for each of the six tests in DeviceLoadStatistics.txt.
		beforeMethod(method);
	}

	@Test
	public void alertsAcceptedAndDeclined() throws Exception {
		// The screen shows two alerts in turn: the save alert first, then, once it is accepted and
		// gone, the discard alert.
		assertTrue(Alerts.validateAlertMsg("Save changes?"));
		assertTrue(Alerts.validateAlertButton("OK"));
		Alerts.acceptAlert();
		assertTrue(AppElement.getAppElements("saveAlert").isEmpty());
		assertTrue(Alerts.validateAlertMsg("Discard draft?"));
		Alerts.declineAlert();
		assertTrue(AppElement.getAppElements("discardAlert").isEmpty());
	}

	@Test
	public void deviceDateTimeAndKeyboard() throws Exception {
		// The device date is compared with the host's date in dd/MM/yyyy, so the two must agree on
		// the day.
		assertEquals(AppElement.getDeviceDate(), new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		// A twelve-hour time with hours 01 to 12, two-digit minutes and seconds, and AM or PM.
		assertTrue(AppElement.getDeviceTime().matches("(0[1-9]|1[0-2]):\\d\\d:\\d\\d (AM|PM)"));
		assertFalse(AppElement.isKeyboardVisible());
		AppElement.setAppToForeground();
	}

	@Test
	public void listValueAndSegmentRow() throws Exception {
		ListBox.selectFromListBox("Delhi");
		assertTrue(new AppElement("name", "Delhi").isChecked());
		Segment segment = new Segment("seg", "rowLabel");
		segment.clickSegRowElementbyLabel("Row 3");
		// Row indexes start at 0, so clicking "Row 3" checks index 2 and leaves index 1, "Row 2",
		// unchecked.
		assertTrue(segment.getElementWithIndex(2).isChecked());
		assertFalse(segment.getElementWithIndex(1).isChecked());
	}

	@Test
	public void relaunchGivesTheScreenBack() throws Exception {
		new AppElement("search").type("shoes");
		// After the relaunch, the text typed before is gone and the first alert shows again.
		relaunchApp();
		assertEquals(new AppElement("search").getText(), "");
		assertTrue(Alerts.validateAlertMsg("Save changes?"));
		assertTrue(AppElement.getAppElements("debugDialog").isEmpty());
	}

	@Test
	public void timePickerSetAndRead() throws Exception {
		AppTimePicker picker = new AppTimePicker("timePicker");
		// Hour, minute and meridiem are passed as strings; getTime gives them back as "hh:mm
		// AM/PM".
		picker.setTime("11", "05", "PM");
		assertEquals(picker.getTime(), "11:05 PM");
	}

	@Test
	public void typeAndSearch() throws Exception {
		AppElement search = new AppElement("search");
		search.type("shoes");
		assertEquals(search.getText(), "shoes");
		// The second text replaces the first, and the search panel is gone afterwards.
		search.typeAndClickSearch("boots");
		assertEquals(search.getText(), "boots");
		assertTrue(AppElement.getAppElements("searchPanel").isEmpty());
	}
}
