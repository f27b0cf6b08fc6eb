package org.kony.qa.stargate.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the UI-automation framework's logger: each line is printed and appended to
 * test-output/SgLog.txt, tagged with the class and method the test base set; close() ends the file.
 */
public class SgLog {
	private static SgLog sgLog;
	private static PrintWriter logFile;
	private String classname = "";
	private String methodname = "";

	public static synchronized SgLog getInstance() {
		if (sgLog == null) {
			sgLog = new SgLog();
		}
		return sgLog;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	public String getMethodname() {
		return methodname;
	}

	public static void entry(String message) {
		write("ENTRY", message);
	}

	public static void exit(String message) {
		write("EXIT", message);
	}

	public static void info(String message) {
		write("INFO", message);
	}

	public static void warn(String message) {
		write("WARN", message);
	}

	public static void verbose(String message) {
		write("VERBOSE", message);
	}

	private static synchronized void write(String level, String message) {
		String line = level + " [" + getInstance().classname + "." + getInstance().methodname + "] " + message;
		System.out.println(line);
		try {
			if (logFile == null) {
				new File("test-output").mkdirs();
				logFile = new PrintWriter(new FileWriter("test-output" + File.separator + "SgLog.txt", true), true);
			}
			logFile.println(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void close() {
		if (logFile != null) {
			logFile.close();
			logFile = null;
		}
	}
}
