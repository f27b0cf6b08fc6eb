/*
 * Contract for a JSON store that writes a JSONObject to a file path and answers query strings
 * against stored data.
 */
package test.dataconnector;

import java.io.IOException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public interface JSONServerInterface {
	
	public JSONObject queryJSON(String jsonQueryURL) throws JSONException, IOException;
	
	public void writeJSONFile(JSONObject jsonobj, String filepath) throws IOException, JSONException;
}
