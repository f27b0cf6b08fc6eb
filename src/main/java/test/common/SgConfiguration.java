/*
 * Lazily creates one shared instance that loads sgconfig.properties from the working directory on
 * the first getInstance call and serves its keys; open or read failures only print a stack trace.
 * The platform checks delegate to SgCapabilities.
 */
package test.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.kony.qa.stargate.wrappers.appy.SgCapabilities;

public class SgConfiguration {
	FileInputStream sgconfig;
	Properties props;

	private static SgConfiguration sgconf; 

	private SgConfiguration() {
		try {
			sgconfig = new FileInputStream("sgconfig.properties");
			props = new Properties();
			props.load(sgconfig);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the instance on the first call and returns that same one afterwards.
	 */
	public static SgConfiguration getInstance() {
		if (sgconf != null) {
			return sgconf;
		}

		sgconf = new SgConfiguration();
		return sgconf;
	}

	public String getKeyValue(String key) {
		return props.getProperty(key);
	}

	public boolean isIOS() throws Exception{
		return SgCapabilities.amIiOS();
	}

	public boolean isAndroid() throws Exception{
		return SgCapabilities.amIAndroid();
	}
}
