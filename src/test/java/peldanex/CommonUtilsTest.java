/*
 * Tests two CommonUtils helpers on archives built by zip: unZipIt must extract folders and nested
 * files and must write nothing outside the target folder, and GetLineThatContains must return the
 * first line that holds the text, or null.
 */
package peldanex;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.testng.annotations.Test;

public class CommonUtilsTest {

	/**
	 * Entries ending in "/" become empty directory entries, and every other entry gets the same
	 * three-line script with a tab-indented Version line. The archive is always code.zip in
	 * folder, so a second call overwrites the first.
	 */
	private static File zip(File folder, String... entries) throws Exception {
		File zip = new File(folder, "code.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			if (!entry.endsWith("/")) {
				out.write("var scopes = {\n\t\"Version\": \"4.2\"\n};\n".getBytes());
			}
			out.closeEntry();
		}
		out.close();
		return zip;
	}

	@Test
	public void unZipItExtractsFoldersAndRefusesEntriesOutsideTheFolder() throws Exception {
		File folder = Files.createTempDirectory("zip").toFile();
		File out = new File(folder, "out");
		// The entries are a directory, a file inside it, and a file at the archive root.
		CommonUtils.unZipIt(zip(folder, "js/", "js/KonySyncScopes.js", "KonySyncScopes.js").getPath(), out.getPath());
		assertTrue(new File(out, "js/KonySyncScopes.js").isFile());
		assertTrue(new File(out, "KonySyncScopes.js").isFile());
		// The single entry points one level above out, into folder itself. unZipIt must return
		// without throwing and leave no escaped.js there.
		CommonUtils.unZipIt(zip(folder, "../escaped.js").getPath(), out.getPath());
		assertFalse(new File(folder, "escaped.js").exists());
	}

	@Test
	public void firstLineContainingTheText() throws Exception {
		File folder = Files.createTempDirectory("lines").toFile();
		File scopes = new File(zip(folder, "KonySyncScopes.js").getPath());
		// The script is extracted next to code.zip, into the same folder.
		CommonUtils.unZipIt(scopes.getPath(), folder.getPath());
		String scopesFile = new File(folder, "KonySyncScopes.js").getPath();
		// The search text includes the opening quote. The match is the script's second line,
		// returned with its leading tab and without its line break.
		assertEquals(CommonUtils.GetLineThatContains(scopesFile, "\"Version"), "\t\"Version\": \"4.2\"");
		// No line contains the text, so the result is null.
		assertNull(CommonUtils.GetLineThatContains(scopesFile, "\"AppId"));
	}
}
