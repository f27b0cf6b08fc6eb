/*
 * Runs DesktopPageSuite through the TestNG API in this same JVM, so the Driver singleton, the
 * working directory's files and the log can be checked once the suite has ended.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.kony.qa.stargate.wrappers.appy.Driver;
import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.Test;

/**
 * Runs DesktopPageSuite as a suite of its own, as TestNG runs a user's suite, and checks the suite's
 * life cycle in AppBaseTest around it.
 */
public class DesktopSuiteTest {

	@Test
	public void suiteLifeCycleOnADesktopPage() throws Exception {
		TestListenerAdapter results = new TestListenerAdapter();
		// false turns off TestNG's default listeners, so only the TestListenerAdapter collects the
		// results.
		TestNG testng = new TestNG(false);
		testng.setTestClasses(new Class[] { DesktopPageSuite.class });
		testng.addListener(results);
		testng.run();
		// Failures are printed so a wrong count can be traced to its tests.
		for (ITestResult failed : results.getFailedTests()) {
			System.out.println("Failed: " + failed.getName() + ": " + failed.getThrowable());
		}
		// The suite has ten tests: failsOnPurpose is the only failure, and the other nine must
		// pass.
		assertEquals(results.getFailedTests().size(), 1);
		assertEquals(results.getFailedTests().get(0).getName(), "failsOnPurpose");
		assertEquals(results.getPassedTests().size(), 9);
		// The screenshot is named after the failed method.
		assertTrue(new File("test-output/Screenshots/failsOnPurpose.jpg").length() > 0);
		// After the suite, sgconfig.properties must contain a testPassName entry.
		assertTrue(new String(Files.readAllBytes(Paths.get("sgconfig.properties"))).contains("testPassName=SAP_P0"));
		// A null session id shows that the driver session was closed.
		assertNull(Driver.getInstance().getAppy().getSessionId());
		assertTrue(new String(Files.readAllBytes(Paths.get("test-output/SgLog.txt"))).contains("Closing appy is completed"));
	}
}
