/*
 * A TestNG class that DesktopSuiteTest runs as a suite of its own on src/test/resources/page.html.
 * openPage loads the page once, and startMethod hands each test's Method to AppBaseTest. Tests
 * share one page, so a test that opens an alert also closes it. Nine tests must pass and
 * failsOnPurpose must fail.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.kony.qa.stargate.wrappers.appy.Driver;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A TestNG class as a user writes one: the helpers of test.common on src/test/resources/page.html
 * in headless Chromium. DesktopSuiteTest runs it as a suite of its own; failsOnPurpose fails.
 */
public class DesktopPageSuite extends AppBaseTest {
	/**
	 * The build must set basedir for the page and properties files to be found.
	 */
	static File resources = new File(System.getProperty("basedir"), "src/test/resources");

	@BeforeClass
	public void openPage() throws Exception {
		// The page's file URI takes the place that device suites give the app file; the other
		// three arguments are null.
		beforeClass(new File(resources, "page.html").toURI().toString(), null, null, null);
	}

	@BeforeMethod
	public void startMethod(Method method) throws Exception {
		beforeMethod(method);
	}

	@Test
	public void typeReplacesTheText() throws Exception {
		AppElement name = new AppElement("name");
		name.type("first");
		// Typing replaces the field's text, so value holds only the second text.
		name.type("Asha");
		assertEquals(name.getAttribute("value"), "Asha");
	}

	@Test
	public void buttonShowsAlert() throws Exception {
		assertTrue(Alerts.validateAlertButton("Save"));
		assertTrue(AppElement.clickByName("Save"));
		assertTrue(Alerts.validateAlertMsg("Saved"));
		assertFalse(Alerts.validateAlertMsg("Deleted"));
		// The alert is accepted directly through the driver so that later tests do not face it.
		Driver.getInstance().getAppy().switchTo().alert().accept();
	}

	@Test
	public void calendarStepsToTheMonthAndClicksTheDay() throws Exception {
		AppCalendar calendar = new AppCalendar("cal");
		// Arguments are day, month and year; the picked label shows them as d/M/yyyy. The second
		// date lies months earlier, so the calendar must step both forward and back.
		assertTrue(calendar.clickDate(15, 5, 2024));
		assertEquals(new AppElement("picked").getText(), "15/5/2024");
		assertTrue(calendar.clickDate(3, 11, 2023));
		assertEquals(new AppElement("picked").getText(), "3/11/2023");
	}

	@Test
	public void listBoxSelectsValue() throws Exception {
		ListBox city = new ListBox("city");
		city.selectLable("Delhi");
		assertEquals(city.getAttribute("value"), "Delhi");
	}

	@Test
	public void segmentRows() throws Exception {
		Segment segment = new Segment("seg", "rowLabel");
		segment.clickSegRowElementbyLabel("Row 4");
		assertEquals(new AppElement("clicked").getText(), "Row 4");
		// Row indexes start at 0 and are -1 for a label not found; the segment has five rows, each
		// of class "row" and none of class "cell".
		assertEquals(segment.getSegRowIndexWithLabel("Row 3"), 2);
		assertEquals(segment.getSegRowIndexWithLabel("Row 9"), -1);
		assertEquals(segment.getCompleteSegmentData(), Arrays.asList("Row 1", "Row 2", "Row 3", "Row 4", "Row 5"));
		assertEquals(segment.getChildElementsByClassName("row").size(), 5);
		assertFalse(segment.hasChildElementsByClassName("cell"));
	}

	@Test
	public void checkboxState() throws Exception {
		AppElement agree = new AppElement("agree");
		// The box starts checked, and one click clears it.
		assertTrue(agree.isChecked());
		agree.click();
		assertFalse(agree.isChecked());
	}

	@Test
	public void widgetIdFromFile() throws Exception {
		WidgetID widgets = new WidgetID(new File(resources, "widgets.properties").getPath());
		// The file maps the key to the widget id; a key the file lacks gives null.
		assertEquals(widgets.getWidgetId("nameBox"), "name");
		assertNull(widgets.getWidgetId("missing"));
	}

	@Test
	public void scrollUntilVisible() throws Exception {
		// The label is not visible before scrolling and is visible after.
		assertFalse(AppElement.isElementVisible("name", "Far label"));
		AppElement.scrollUntilVisible("Far label");
		assertTrue(AppElement.isElementVisible("name", "Far label"));
	}

	@Test
	public void passwordAndScreenshotChecks() throws Exception {
		AppElement secret = new AppElement("secret");
		secret.type("pw12");
		secret.verifyPassword("pw12");
		try {
			// A wrong password must throw; fail runs only if it does not.
			secret.verifyPassword("pw13");
			fail("a wrong password passed");
		} catch (Exception expected) {
		}
		// The reference path is relative to the working directory and is deleted first, so
		// comparing must throw. The failed comparison leaves the actual image under test-output,
		// which is then moved into place as the reference, and the third comparison must pass.
		File reference = new File("ReferenceImages/landscape/secret.png");
		reference.delete();
		try {
			secret.takeScreenshotAndCompare("secret");
			fail("no reference image, yet it passed");
		} catch (Exception expected) {
		}
		reference.getParentFile().mkdirs();
		new File("test-output/Screenshots/Actual/landscape/secret.png").renameTo(reference);
		secret.takeScreenshotAndCompare("secret");
	}

	@Test
	public void failsOnPurpose() throws Exception {
		// This is the single failure that DesktopSuiteTest counts; AppBaseTest saves a screenshot
		// named after it.
		fail("meant to fail, for its screenshot");
	}
}
