package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.lang.reflect.Method;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A TestNG class as a user writes one for an iOS app, on the screen of stubs/ios-screen.json behind
 * the Appium stand-in. DeviceSuiteTest runs it as a suite of its own, with sgconfig set for iOS.
 */
public class IOSAppSuite extends AppBaseTest {

	@BeforeClass
	public void startApp() throws Exception {
		// iOS passes the app file and a bundle id, with no package or activity.
		beforeClass("Notes.app", null, null, "com.example.notes");
	}

	@BeforeMethod
	public void startMethod(Method method) throws Exception {
		beforeMethod(method);
	}

	@Test
	public void alertValidatedAndAccepted() throws Exception {
		assertTrue(Alerts.validateAlertMsg("Delete this item?"));
		Alerts.acceptAlert();
		// Once the alert is accepted, no Button is left on the screen.
		assertTrue(AppElement.getElementlistByClassName("Button").isEmpty());
	}

	@Test
	public void timePickerWheels() throws Exception {
		AppTimePicker picker = new AppTimePicker("timePicker");
		picker.setTime("11", "05", "PM");
		assertEquals(picker.getTime(), "11:05 PM");
	}

	@Test
	public void typeClicksDone() throws Exception {
		AppElement note = new AppElement("note");
		note.type("Buy milk");
		assertEquals(note.getText(), "Buy milk");
		// Typing also taps Done, which removes it from the screen.
		assertTrue(AppElement.getAppElements("Done").isEmpty());
	}
}
