/*
 * Checks that AppResouceBundle reads values for a locale from a file whose Key line lists the
 * locales, separated by "~|~".
 */
package test.common;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.testng.annotations.Test;

public class AppResouceBundleTest {

	@Test
	public void valueForTheLocaleWithEnglishAsFallback() throws Exception {
		File strings = File.createTempFile("strings", ".properties");
		// Every other key holds its values in the same order as Key; with no locale the first,
		// English, is used, "FR" selects the second whatever its case, and the unknown "de" falls
		// back to English.
		Files.write(strings.toPath(), "Key=en~|~fr\ngreeting=Hello~|~Bonjour\n".getBytes());
		assertEquals(new AppResouceBundle(strings.getPath()).getProperty("greeting"), "Hello");
		assertEquals(new AppResouceBundle(strings.getPath(), "FR").getProperty("greeting"), "Bonjour");
		assertEquals(new AppResouceBundle(strings.getPath(), "de").getProperty("greeting"), "Hello");
	}
}
