/*
 * Base TestNG class for tests that drive a mobile app through the shared Driver. beforeSuite
 * starts Android device-load sampling and stamps a test-pass name into sgconfig.properties.
 * beforeClass reuses or creates the driver and dismisses a debug dialog. Each test method is
 * announced and may be skipped, and failed or skipped methods get a screenshot in the report.
 * afterSuite stops sampling, writes its readings and quits the driver and log.
 */
package test.common;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.logger.SgLog;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.Wait;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.Augmenter;
import org.testng.ITestResult;
import org.testng.Reporter;
import org.testng.SkipException;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

import test.deviceload.DeviceLoadStatistics;

public class AppBaseTest {
	protected SgConfiguration sgconfig;
	/**
	 * Stays true until the debug dialog's cancel button has been clicked once; relaunchApp sets it
	 * back to true.
	 */
	private boolean checkAppInDebug = true;
	/**
	 * Static, so once it is set, beforeMethod skips every later test in every subclass.
	 */
	protected static boolean skipAllTestsNow = false;

	public AppBaseTest() {
		sgconfig = SgConfiguration.getInstance();
	}
	
	public String appNamePerClass = null;
	public String packageNamePerClass = null;
	public String activityNamePerClass = null;
	public String bundleId = null;

	/**
	 * AppName, Activity, & Bundle needs to be added by child class .
	 * @throws Exception 
	 */
	public void  beforeClass(String appNamePerClass, String packageNamePerClass,String activityNamePerClass,String bundleId ) throws Exception {		
		this.appNamePerClass = appNamePerClass;
		this.packageNamePerClass = packageNamePerClass;
		this.activityNamePerClass = activityNamePerClass;
		this.bundleId = bundleId;
		
		String className = this.getClass().getCanonicalName();
		SgLog.getInstance().setClassname(className);
		
		Driver driver = null;
		try {
			driver = Driver.getInstance();
		} catch (Exception e) {
			SgConfig sgConfig = SgConfig.getInstance();		
			SgCapabilities sgCapabilities = new SgCapabilities(appNamePerClass, packageNamePerClass,activityNamePerClass, bundleId,"false");
			Driver.init(sgCapabilities);	
			
			sgCapabilities.initPostDriver();
			// If the config has noReset off, a second session is created with noReset forced to
			// true, and the capability printed below shows that.
			if (!sgConfig.getNoReset()) {
				sgConfig.setNoReset(true);
				sgCapabilities = new SgCapabilities(appNamePerClass, packageNamePerClass,activityNamePerClass, bundleId,"false");
				Driver.init(sgCapabilities);
			}
			
			// Any customization
			sgCapabilities.initPostDriver();
			driver=Driver.getInstance();
			System.out.println("No Reset is set to :"+driver.sgCapabilities.getDesiredCapabilities().getCapability("noReset"));
		}	
		handleAppDebug();
	}

	public void afterClass() {

	}

	@BeforeSuite(alwaysRun = true)
	public void beforeSuite() throws Exception {
		this.beforeSuiteSetup(3);
	}
	
	private void beforeSuiteSetup(int interval)throws Exception{
		
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("Android")){
		    DeviceLoadStatistics.isAndroid=true;
		    DeviceLoadStatistics.initializeDeviceLoadScanner(interval);
	     }		
		
		Properties property=new Properties();		
		FileOutputStream outfile = null;
		// The file is read, given a testPassName of SAP_P0 followed by the time in dd/MM/yy
		// HH:mm:ss form, and then stored whole, so the comments already in it are replaced by the
		// store header. An IOException is only printed, and the suite goes on.
		File file=new File("sgconfig.properties");
		try {
		FileInputStream infile=new FileInputStream(file);
		property.load(infile);
		infile.close();
		DateFormat df=new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		Date dateobj=new Date();
		property.setProperty("testPassName","SAP_P0"+df.format(dateobj));
		System.out.println(property.getProperty("testPassName"));
		outfile=new FileOutputStream(file);
		property.store(outfile,"writing into config file");
		outfile.close();
		} catch (IOException e){
		e.printStackTrace();
		}
		SgLog.info("Test Suite started");	
	}

	
	public void beforeMethod() throws Exception{	
		// With a null method, the name stays the ErrNotSetInBeforeMethod placeholder and the
		// declaring class prints as empty.
		this.beforeMethod(null);
	}

	public void beforeMethod(Method method) throws Exception{
		
		String methodName = "ErrNotSetInBeforeMethod";
		
		if (method != null) {
			methodName = method.getName();
		}
		
		// Device-load analysis runs only on a healthy Android run, once per method.
		if (!DeviceLoadStatistics.hasErrorOccured
				&& DeviceLoadStatistics.isAndroid) {
			DeviceLoadStatistics.performDeviceLoadAnalysis(methodName);
		}
		
		SgLog.getInstance().setMethodname(methodName);
		// The name is read back from the log, and afterMethod later uses that value for the
		// screenshot file name.
		methodName = SgLog.getInstance().getMethodname();

		System.out.println("**** IN TEST : " + methodName + " *****");
		System.out.println("--------------------------------------------------------------------------------------------");
		String declaringClass = (method != null) ? method.getDeclaringClass().getCanonicalName() : "";
		System.out.println("Info Test Method Name = " + declaringClass + "." + methodName);	
		System.out.println("--------------------------------------------------------------------------------------------");

		// This check comes after the logging, so a skipped method still appears in the output. The
		// SkipException makes TestNG mark it skipped, which also triggers a screenshot in
		// afterMethod.
		if (skipAllTestsNow) {
			SgLog.warn("*************Skipping All test now, as we couldnot revocer the failure");
			throw new SkipException(
					"*************Skipping All test now, as we couldnot revocer the failure");
		}
	}
	
		
	/**
	 * Generic function to make sure that the app in debug mode is not causing
	 * any issues.
	 * 
	 * @throws Exception
	 */
	public void handleAppDebug() throws Exception {
		System.out.println("Checking if cancel button for debug mode");
		if (checkAppInDebug && SgConfiguration.getInstance().isAndroid()) {
			try {
				if (AppElement.isKeyboardVisible()) {
					AppElement.hideKeyboard();
				}
				// On Android, a button2 dialog that becomes enabled within the wait is cancelled
				// as the debug prompt, and the check then stays off until a relaunch. Any failure
				// is printed and swallowed.
				if (Wait.waitForEnable("id","android:id/button2", 10)) {
					
					AppElement cancelbtn = new AppElement("android:id/button2");
					cancelbtn.click();
					checkAppInDebug = false;
				}
			} catch (Exception e) {
				System.out.println("App not in debug mode");
			}
		}
	}

	public void afterMethod() throws Exception
	{
		
	}
	
	@AfterMethod(alwaysRun = true)
	public void afterMethod(ITestResult result) throws Exception {
		
		try
		{
		// Only failed or skipped results get a screenshot. The Augmenter lets the remote driver
		// act as TakesScreenshot. A repeated method name overwrites
		// test-output/Screenshots/<method>.jpg.
		if (result.getStatus() == ITestResult.FAILURE || result.getStatus() == ITestResult.SKIP) 
		{	
			WebDriver aug = new Augmenter()
			.augment(Driver.getInstance().getAppy());
			File scrFile = ((TakesScreenshot) aug).getScreenshotAs(OutputType.FILE);
			String destDir = "test-output" + File.separator + "Screenshots"
					+ File.separator;

			String methodName = SgLog.getInstance().getMethodname();
			String fileName = destDir + methodName + ".jpg";
			FileUtils.copyFile(scrFile, new File(fileName));
			
			Reporter.setCurrentTestResult(result);

			Reporter.log("<a href=\".."
			+ File.separator
			+ ".."
			+ File.separator
			+ fileName
			+ "\"><p align=\"left\"> "
			+ methodName
			+ " Screenshot: "
			+ new Date()

			+ "</p>"
			+ "<img src="

			+ ".."
			+ File.separator
			+ ".."
			+ File.separator
			+ fileName + " height='500' width='300'>");	

		}
		}
		catch(Exception e)
		{
			// Screenshot or report errors are only printed, so they never change the test's
			// outcome.
			e.printStackTrace();
		}
	}

	public void relaunchApp() throws Exception {
		
		String isCodeCoverage = sgconfig.getKeyValue("CodeCoverage");
		if(isCodeCoverage != null && isCodeCoverage.equalsIgnoreCase("true"))
		{
			doCodeCoverageGesture();
		}

		Driver driver = Driver.getInstance();
		if (SgConfiguration.getInstance().isAndroid()) {
			AndroidDriver drv = (AndroidDriver) driver.getAppy();
			drv.closeApp();
			drv.launchApp();
			System.out.println("###App is relaunched.");
		} else if (SgConfiguration.getInstance().isIOS()) {
			IOSDriver drv = (IOSDriver) driver.getAppy();
			drv.closeApp();
			drv.launchApp();
			System.out.println("###App is relaunched.");
		}
		// The debug check is turned back on so a relaunched app's dialog is dismissed again.
		checkAppInDebug = true;
		handleAppDebug();
	}

	@AfterSuite(alwaysRun = true)
	public void afterSuite() throws Exception {

		// The end reading is taken on every platform. After a 2-second pause the sampler is
		// paused, and readings are written only on Android.
		DeviceLoadStatistics.performDeviceLoadAnalysis("**END**");
		Thread.sleep(2000);
		DeviceLoadStatistics.pauseThread();

		if (DeviceLoadStatistics.isAndroid) {
			DeviceLoadStatistics.writeDeviceLoadReadingsToFile();
		}

		Driver driver = Driver.getInstance();
		// The code-coverage gesture is made only when sgconfig's CodeCoverage is true, as in relaunchApp.
		if ("true".equalsIgnoreCase(sgconfig.getKeyValue("CodeCoverage"))) {
			this.doCodeCoverageGesture();
		}
		this.close(driver);
		SgLog.close();
	}
	
	public void close(Driver driver)
	{
		SgLog.info ("Closing appy aka AppiumDriver");
		if (driver.getAppy() == null) {
			SgLog.warn("Driver.close is called. But we do not have any active driver. ");
			return;
		}

		driver.getAppy().quit();
		SgLog.verbose("Closing appy is completed");
	}

	
	private void doCodeCoverageGesture() throws Exception {
		System.out.println("Entered Shake done");
		Driver driver = Driver.getInstance();
		try {
			// Any open alert is accepted and then declined, with each failure ignored, so no
			// dialog sits over the gesture.
			Alerts.acceptAlert();
		} catch (Exception e) {}

		try {
			Alerts.declineAlert();
		} catch (Exception e) {}
		
		AppiumDriver drv = (AppiumDriver) driver.getAppy();
		if (SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS")) {
			drv.executeScript("UIATarget.localTarget().dragFromToForDuration({x:150, y:30},{x:150,y:30},2);");
		}
		else
		{
			// A one-finger tap at x=250, y=100 lasts 100 ms, and two of them 50 ms apart form a
			// double tap. The final 5-second sleep lets the app react.
			drv.tap(1, 250, 100, 100);

			try {
				Thread.sleep(50);
			} catch (Exception e1) {
			}

			drv.tap(1, 250, 100, 100);

			try {
				Thread.sleep(100);
			} catch (Exception e1) {
			}
		}
		
	
		System.out.println("Exit Shake done");	

		Thread.sleep(5000);
	}
}
