package test.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.wrappers.appy.Driver;

/*
 * Manages WidgetId. 
 * 1. WidgetIDs are stored in repository which is managed by propertyfile.
 * 2. This class picks the data from Repository. 
 */
public class WidgetID {
	//All WidgetIDs are stored here
	Properties widgetIds;
	String packageName;
	
	/*
	 * Constructor taking the package name from sgconfig (apppackage)
	 */
	public WidgetID(String widgetPropFile) throws IOException{
		loadPropFile(widgetPropFile);
		SgConfiguration sgconfig = SgConfiguration.getInstance();
		// Uses the apppackage key from sgconfig.properties; if the key is absent the package name
		// is null.
		packageName = sgconfig.getKeyValue("apppackage");
	}
	/*
	 * Constructor with explicit package name
	 */
	public WidgetID(String packageName, String widgetPropFile) throws IOException{
		loadPropFile(widgetPropFile);
		this.packageName = packageName;
	}

	//Reads the property file and stores into PropertyFile
	private void loadPropFile(String fileName) throws IOException{
		FileInputStream widgetIdFile = new FileInputStream(fileName);
		widgetIds = new Properties();
		widgetIds.load(widgetIdFile);
	}

	//Returns the Widget-ID mapped to key; on Android it is prefixed with "<package>:id/"
	public String getWidgetId(String key) throws Exception{

		String value = widgetIds.getProperty(key);
		Driver driver = Driver.getInstance();
		if (driver.sgCapabilities.isDesktop()){
			if(value==null)
				return value;
			return value.trim(); 
		}
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("iOS")){
			if(value==null)
				return value;
			return value.trim();
		}
		// A missing key on Android is reported as null, as on desktop and iOS.
		if(SgConfig.getInstance().getMobileOS().equalsIgnoreCase("android")){
			if(value==null)
				return value;
			return packageName + ":id/" +value.trim();
		}
		return null;
		
	}
	
}
