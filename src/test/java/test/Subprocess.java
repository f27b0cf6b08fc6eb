package test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a JVM of its own, in the given folder, on this test run's classpath, as a
 * user starts a program: its settings are the folder's, its PATH the given one (null: this run's).
 */
public class Subprocess {

	public static String java(File folder, String path, String... argsAndMain) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(argsAndMain));
		// Merging stderr into stdout means one stream read collects everything, and a full stderr
		// pipe cannot stall the child.
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder).redirectErrorStream(true);
		if (path != null) {
			builder.environment().put("PATH", path);
		}
		Process process = builder.start();
		// The output is read to the end before waitFor, or a child that fills the pipe would never
		// exit.
		String output = new String(process.getInputStream().readAllBytes());
		// "exit code N" comes last so tests can use endsWith.
		return output + "exit code " + process.waitFor();
	}
}
