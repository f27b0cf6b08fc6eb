/*
 * Runs the connector end to end by hand: logs in with sgconfig.properties credentials, which also
 * sets the base URL that getDataJson needs, fetches every EAM_DOB_WORK_ORDER buffer, writes the
 * merged result to test2.json and queries it by INTERNAL_NUMBER through JSONServer. Any exception
 * is printed.
 */
package test.dataconnector.sapconnector;

import org.codehaus.jettison.json.JSONObject;

import test.common.SgConfiguration;

public class MainFile { 
public static void main(String[] args) throws RuntimeException, Exception{
	try{
	SAPDataConnector sd = new SAPDataConnector();
	SgConfiguration sgconf = SgConfiguration.getInstance();
	sd.getSessionKey(sgconf.getKeyValue("username"), sgconf.getKeyValue("password"), sgconf.getKeyValue("SKYInstanceURL"));
	JSONServer js = new JSONServer();
	System.out.println("dataconnection done");
	
	JSONObject mainrecords = sd.getDataJson(null, "EAM_DOB_WORK_ORDER");
	System.out.println("main records"+mainrecords.toString());
	System.out.println("got response");
	js.writeJSONFile(mainrecords, "test2.json");
	
	String query="test2?INTERNAL_NUMBER=000004082792";
	JSONObject result = js.queryJSON(query);
	System.out.println("The query result....."+result.toString());
	}catch(Exception e){
		e.printStackTrace();
	}
	
	
}
}
