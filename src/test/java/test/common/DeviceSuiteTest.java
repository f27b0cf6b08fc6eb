/*
 * Runs each device suite through org.testng.TestNG in a child JVM whose working folder holds
 * sgconfig.properties for its platform, against an AppiumServer on port 4723 serving that
 * platform's screen file. It checks TestNG's summary line, AppBaseTest's messages and exit code,
 * and, for Android, the device-load readings file.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.testng.annotations.Test;

import stubserver.AppiumServer;
import test.Subprocess;

/**
 * Runs AndroidAppSuite and IOSAppSuite as TestNG runs a user's suite, each in a JVM of its own
 * with sgconfig set for its platform, against the Appium stand-in on that platform's screen, and
 * stubs/adb on PATH.
 */
public class DeviceSuiteTest {

	/**
	 * The server is started before the child and stopped in finally, even when the child cannot
	 * start. The settings must end in a line break so that the url line stands on its own.
	 */
	private String runSuite(File folder, String screen, String settings, Class<?> suite) throws Exception {
		AppiumServer server = new AppiumServer(System.getProperty("basedir") + "/stubs/" + screen, 4723);
		server.start();
		try {
			Files.write(new File(folder, "sgconfig.properties").toPath(), (settings + "url=http://127.0.0.1:4723/wd/hub\n").getBytes());
			// A null PATH keeps this run's PATH for the child.
			return Subprocess.java(folder, null, "org.testng.TestNG", "-testclass", suite.getName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void androidSuite() throws Exception {
		File folder = Files.createTempDirectory("android").toFile();
		String output = runSuite(folder, "android-screen.json", "mobileOS=Android\nnoReset=false\nCodeCoverage=true\nDevice=Phone\n"
				+ "apppackage=com.example.shop\nlaunchactivity=.MainActivity\n", AndroidAppSuite.class);
		// All six Android tests must pass, and the output must show the no-reset message.
		assertTrue(output.contains("Total tests run: 6, Passes: 6, Failures: 0, Skips: 0") && output.contains("No Reset is set to :true"), output);
		// The -1 limit keeps trailing empty parts, so three parts means "Exit Shake done" appears
		// exactly twice.
		assertEquals(output.split("Exit Shake done", -1).length, 3, output);
		// An exit shake must come before the closing message, and the output must end with exit
		// code 0.
		assertTrue(output.matches("(?s).*Exit Shake done.*Closing appy is completed.*exit code 0"), output);
		// The readings file is written relative to the child's working folder.
		String readings = new String(Files.readAllBytes(Paths.get(folder.getPath(), "test-output", "DeviceLoadStatistics.txt")));
		for (String method : new String[] { "alertsAcceptedAndDeclined", "deviceDateTimeAndKeyboard", "listValueAndSegmentRow",
				"relaunchGivesTheScreenBack", "timePickerSetAndRead", "typeAndSearch" }) {
			// Each test method has its own heading, followed by a line break.
			assertTrue(readings.contains("Method: " + method + "\n"), readings);
		}
	}

	@Test
	public void iOSSuite() throws Exception {
		String output = runSuite(Files.createTempDirectory("ios").toFile(), "ios-screen.json", "mobileOS=iOS\n", IOSAppSuite.class);
		// All three iOS tests must pass and the child must exit with 0.
		assertTrue(output.contains("Total tests run: 3, Passes: 3, Failures: 0, Skips: 0") && output.endsWith("exit code 0"), output);
	}
}
