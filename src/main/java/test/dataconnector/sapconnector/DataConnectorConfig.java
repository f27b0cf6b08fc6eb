/*
 * Holds one lazily created instance that loads DataConnectorConfig.properties from the working
 * directory and returns values by key, such as the primary identifier key and work-order service
 * URL. Load errors are printed, not thrown.
 */
package test.dataconnector.sapconnector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class DataConnectorConfig {
	FileInputStream dcconfig;
	Properties props;
	
	private static DataConnectorConfig dcconf; 
	
	private DataConnectorConfig() {
		try {
			dcconfig = new FileInputStream("DataConnectorConfig.properties");
			props = new Properties();
			props.load(dcconfig);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static DataConnectorConfig getInstance() {	
		if (dcconf != null) {		
			return dcconf;
		}
	
		dcconf = new DataConnectorConfig();
		return dcconf;
	}
	
	public String getKeyValue(String key){
		return props.getProperty(key);
	}
}
