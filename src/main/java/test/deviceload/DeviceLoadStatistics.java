package test.deviceload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the device's load through adb while a suite runs. A background thread reads it every
 * interval seconds; each reading belongs to the test method that was running when it was taken,
 * and one more is taken as a method ends. A read that fails sets hasErrorOccured and stops the
 * readings; off Android no thread runs, so the calls only note the method's name.
 */
public class DeviceLoadStatistics {
	public static boolean isAndroid = false;
	public static boolean hasErrorOccured = false;

	private static Thread scanner;
	/**
	 * This is volatile because the scanner thread reads it while the test thread sets it.
	 */
	private static volatile boolean paused = false;
	private static String runningMethod = null;
	/**
	 * Insertion order fixes the order of methods in the file. Every use synchronizes on this map.
	 */
	private static Map<String, List<String>> readings = new LinkedHashMap<String, List<String>>();

	public static void initializeDeviceLoadScanner(final int interval) {
		paused = false;
		scanner = new Thread(new Runnable() {
			public void run() {
				// A paused or failed scanner does not restart; only a new
				// initializeDeviceLoadScanner call starts another thread.
				while (!paused && !hasErrorOccured) {
					readDeviceLoad();
					try {
						// The interval is in seconds, so 5 gives 5000 ms. The 1000L keeps the
						// product a long.
						Thread.sleep(interval * 1000L);
					} catch (InterruptedException e) {
						// The interrupt from pauseThread lands here and ends the thread without a
						// further reading.
						return;
					}
				}
			}
		});
		// As a daemon, a scanner that is never paused does not keep the JVM alive.
		scanner.setDaemon(true);
		scanner.start();
	}

	/**
	 * Ties the readings taken since the last call to the method that was running, and starts the
	 * next one; "**END**" ends the last method.
	 */
	public static void performDeviceLoadAnalysis(String methodName) {
		// This closing reading is taken before runningMethod changes, so it counts for the method
		// that is ending.
		if (scanner != null && !paused && !hasErrorOccured) {
			readDeviceLoad();
		}
		synchronized (readings) {
			runningMethod = methodName.equals("**END**") ? null : methodName;
			// A method that runs again keeps its earlier readings under its single "Method:"
			// header.
			if (runningMethod != null && !readings.containsKey(runningMethod)) {
				readings.put(runningMethod, new ArrayList<String>());
			}
		}
	}

	public static void pauseThread() {
		paused = true;
		if (scanner != null) {
			scanner.interrupt();
		}
	}

	/**
	 * Writes the readings, per method, to test-output/DeviceLoadStatistics.txt.
	 */
	public static void writeDeviceLoadReadingsToFile() throws IOException {
		new File("test-output").mkdirs();
		PrintWriter file = new PrintWriter(new FileWriter("test-output" + File.separator + "DeviceLoadStatistics.txt"));
		synchronized (readings) {
			for (Map.Entry<String, List<String>> method : readings.entrySet()) {
				file.println("Method: " + method.getKey());
				for (String reading : method.getValue()) {
					file.println("\t" + reading);
				}
			}
		}
		file.close();
		System.out.println("Device load readings written to test-output" + File.separator + "DeviceLoadStatistics.txt");
	}

	/**
	 * The first line of "adb shell dumpsys cpuinfo" is "Load: a / b / c", the device's load
	 * averages over 1, 5 and 15 minutes.
	 */
	private static void readDeviceLoad() {
		try {
			Process process = Runtime.getRuntime().exec("adb shell dumpsys cpuinfo");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = reader.readLine();
			process.waitFor();
			// The exit value is read only after waitFor, where it cannot throw. Only the first
			// output line is used.
			if (process.exitValue() != 0 || line == null || !line.startsWith("Load:")) {
				throw new IOException("adb gave no device load (exit code " + process.exitValue() + ")");
			}
			synchronized (readings) {
				// Readings taken after "**END**", or before the first method, are dropped.
				if (runningMethod != null) {
					String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
					// Each reading is stored as, for example, "12:04:31 Load: 1.2 / 0.9 / 0.7".
					readings.get(runningMethod).add(time + " " + line.trim());
				}
			}
		} catch (Exception e) {
			System.out.println("Device load could not be read: " + e.getMessage());
			hasErrorOccured = true;
		}
	}
}
