package test.dataconnector;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Contract for fetching records from, and creating records in, a data connector service.
 */
public interface DataConnectorInterface {
	

	//get json response according to data connector..pass bufferId (may be null) and service call by which you want to get the data
	public JSONObject getDataJson(String bufferId, String ServiceCall) throws Exception;
	
	//create and post data to data connector.....values are filled into the template, posted via postServiceCall and verified via getServiceCall
	public ArrayList<String> CreateNPostData(JSONObject valuesJson, JSONObject templateJson, String postServiceCall, String getServiceCall, String identifier) throws JSONException, Exception;

	/**
	 * Logs in and returns the logon response JSON; the implementation also keeps the session key
	 * for later calls.
	 */
	public JSONObject getSessionKey(String username, String password, String sapIP) throws JSONException, IOException, Exception;
}
