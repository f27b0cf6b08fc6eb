/*
 * Reads AppElement.getDeviceDateTime in a child JVM whose working folder holds an iOS-only
 * sgconfig, and checks its format and that it is close to the host clock.
 */
package test.common;

import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.testng.annotations.Test;

import test.Subprocess;

/**
 * AppElement.getDeviceDateTime with sgconfig set for iOS, in a JVM of its own (main below).
 */
public class DeviceDateTimeTest {

	public static void main(String[] args) throws Exception {
		// The "DEVICE " prefix lets the test pick the value out of everything else the child
		// prints.
		System.out.println("DEVICE " + AppElement.getDeviceDateTime());
	}

	@Test
	public void iOSDateTimeIsTwelveHourWithAmPm() throws Exception {
		File folder = Files.createTempDirectory("ios").toFile();
		Files.write(new File(folder, "sgconfig.properties").toPath(), "mobileOS=iOS\n".getBytes());
		String output = Subprocess.java(folder, null, DeviceDateTimeTest.class.getName());
		// The value is the text between "DEVICE " and the next line break; if the prefix is
		// missing, replaceAll returns the whole output and the next check fails.
		String shown = output.replaceAll("(?s).*DEVICE (.*?)\n.*", "$1");
		// For example "05/03/2024 09:07:41 PM": dd/MM/yyyy, a twelve-hour hour from 01 to 12, and
		// AM or PM.
		assertTrue(shown.matches("\\d\\d/\\d\\d/\\d{4} (0[1-9]|1[0-2]):\\d\\d:\\d\\d (AM|PM)"), output);
		long taken = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").parse(shown).getTime();
		// The device time must lie within 60 seconds of the host clock in either direction.
		assertTrue(Math.abs(System.currentTimeMillis() - taken) < 60000, shown);
	}
}
