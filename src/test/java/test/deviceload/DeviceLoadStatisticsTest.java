/*
 * Runs AppBaseTest's suite and method hooks in a child JVM with an Android-only sgconfig, so that
 * DeviceLoadStatistics takes real adb readings. One run inherits this run's PATH and must record
 * two methods with readings; the other limits PATH and must end with hasErrorOccured set. Both
 * runs must exit with 0.
 */
package test.deviceload;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.kony.qa.stargate.wrappers.appy.StargateException;
import org.testng.annotations.Test;

import test.Subprocess;
import test.common.AppBaseTest;

/**
 * Device-load recording as AppBaseTest starts it on Android, in a JVM of its own (main below) with
 * sgconfig set for Android: with stubs/adb on PATH, and with no adb at all.
 */
public class DeviceLoadStatisticsTest {

	/**
	 * beforeSuite starts the readings, and each beforeMethod begins a new method. The sleeps give
	 * the scanner thread time to read. afterSuite may throw a StargateException, which is caught
	 * so that main still prints the flag and exits with 0.
	 */
	public static void main(String[] args) throws Exception {
		AppBaseTest suite = new AppBaseTest();
		suite.beforeSuite();
		// Test methods of this class are used because they exist as real Method objects with names
		// the assertions can find.
		suite.beforeMethod(DeviceLoadStatisticsTest.class.getMethod("recordsEachMethodOnce"));
		Thread.sleep(1500);
		suite.beforeMethod(DeviceLoadStatisticsTest.class.getMethod("failedReadSetsTheFlag"));
		Thread.sleep(1500);
		try {
			suite.afterSuite();
		} catch (StargateException noSession) {
			System.out.println("Suite ended: " + noSession.getMessage());
		}
		System.out.println("hasErrorOccured=" + DeviceLoadStatistics.hasErrorOccured);
	}

	private static File androidFolder() throws Exception {
		File folder = Files.createTempDirectory("android").toFile();
		// Only mobileOS is set, which is enough for AppBaseTest to start the Android readings.
		Files.write(new File(folder, "sgconfig.properties").toPath(), "mobileOS=Android\n".getBytes());
		return folder;
	}

	@Test
	public void recordsEachMethodOnce() throws Exception {
		File folder = androidFolder();
		// A null PATH keeps this run's PATH, so the child uses whichever adb that PATH finds.
		String output = Subprocess.java(folder, null, DeviceLoadStatisticsTest.class.getName());
		assertTrue(output.contains("hasErrorOccured=false") && output.endsWith("exit code 0"), output);
		String readings = new String(Files.readAllBytes(Paths.get(folder.getPath(), "test-output", "DeviceLoadStatistics.txt")));
		// Splitting with -1 gives two parts only when the heading appears exactly once.
		assertEquals(readings.split("Method: recordsEachMethodOnce\n", -1).length, 2, readings);
		assertEquals(readings.split("Method: failedReadSetsTheFlag\n", -1).length, 2, readings);
		// The whole file must be the first heading, one or more tab-indented lines such as
		// "14:02:09 Load: 1.2 / 0.9 / 0.7", then the second heading and its lines, in the order
		// the methods began.
		assertTrue(readings.matches("(?s)Method: recordsEachMethodOnce\n(\t\\d\\d:\\d\\d:\\d\\d Load: [\\d.]+ / [\\d.]+ / [\\d.]+\n)+"
				+ "Method: failedReadSetsTheFlag\n(\t\\d\\d:\\d\\d:\\d\\d Load: [\\d.]+ / [\\d.]+ / [\\d.]+\n)+"), readings);
	}

	@Test
	public void failedReadSetsTheFlag() throws Exception {
		// PATH holds only /usr/bin and /bin, where adb is not found; running it then fails,
		// readDeviceLoad sets hasErrorOccured, and main still exits with 0.
		String output = Subprocess.java(androidFolder(), "/usr/bin:/bin", DeviceLoadStatisticsTest.class.getName());
		assertTrue(output.contains("hasErrorOccured=true") && output.endsWith("exit code 0"), output);
	}
}
