package test.dataconnector.sapconnector;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.JSONServerInterface;

/**
 * Keeps JSON data in files: writes an object to a file, and queries NAME.json in the working
 * directory with "NAME?KEY=VALUE".
 */
public class JSONServer implements JSONServerInterface {

	//writes the object to the file, replacing what it held
	public void writeJSONFile(JSONObject jsonobj, String filepath) throws IOException, JSONException {
		FileWriter writer = new FileWriter(filepath);
		writer.write(jsonobj.toString());
		writer.close();
	}

	//returns the first object in NAME.json, at any depth, whose KEY holds VALUE; null when none does
	public JSONObject queryJSON(String jsonQueryURL) throws JSONException, IOException {
		// The limit of 2 keeps any later "?" in the query and any later "=" in the value.
		// "test2?INTERNAL_NUMBER=000004082792" gives file test2.json, key INTERNAL_NUMBER and
		// value 000004082792. A URL with no "?" or "=" throws here.
		String[] nameAndQuery = jsonQueryURL.split("\\?", 2);
		String[] keyAndValue = nameAndQuery[1].split("=", 2);
		String json = new String(Files.readAllBytes(Paths.get(nameAndQuery[0] + ".json")), StandardCharsets.UTF_8);
		return findObject(new JSONObject(json), keyAndValue[0], keyAndValue[1]);
	}

	private static JSONObject findObject(Object json, String key, String value) throws JSONException {
		JSONObject found = null;
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			// An object that holds the key with another value is still searched below.
			if (object.has(key) && object.getString(key).equals(value)) {
				return object;
			}
			Iterator keys = object.keys();
			// The search is depth-first in key order and stops at the first match.
			while (found == null && keys.hasNext()) {
				found = findObject(object.get((String) keys.next()), key, value);
			}
		} else if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			for (int i = 0; found == null && i < array.length(); i++) {
				found = findObject(array.get(i), key, value);
			}
		}
		return found;
	}
}
