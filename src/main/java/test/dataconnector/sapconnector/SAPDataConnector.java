/*
 * Talks to SAP data connector REST services over Apache HttpClient, sending credentials or a
 * session key as custom headers. getSessionKey must run first: it stores the credentials and base
 * URL in instance fields and the key in a static field, which getBuffer, postdata and
 * connec2fetchresp read. getDataJson follows buffer headers to page one service call into a single
 * JSON object; CreateNPostData fills a template per record, posts it and polls the get service
 * until the record appears. Static fields such as sessionKey, Entity and INTERNAL_NUMBER are
 * shared by all instances.
 */
package test.dataconnector.sapconnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import test.common.SgConfiguration;
import test.dataconnector.DataConnectorInterface;

public class SAPDataConnector implements DataConnectorInterface {
	
	SAPDataConnector sdc;
	public String username, password, SAPURL,CallerID,appname;
	/**
	 * Shared by every instance; set only by a successful getSessionKey and sent as
	 * KonySAP-Session-Key on later requests.
	 */
	public static String sessionKey = "";
	public static JSONObject allRecordsJson = null;
	public String ServiceCall;
	/**
	 * Name of the array-valued key under entry, chosen by getDataJson and used to append rows from
	 * later buffers.
	 */
	public static String Entity = null;
	public String Query;
	public JSONObject finalJSON;
	/**
	 * Accumulator for getValue; its value survives between calls.
	 */
	public static String INTERNAL_NUMBER="";
	public static String start="";
	/**
	 * Counts login attempts across all calls; each caught failure in getSessionKey raises it by
	 * one.
	 */
	public static int timesOfsessionKey=1;
	
	//only fetches session key and returns session key.
	public JSONObject getSessionKey(String uname, String Password, String SAPurl)throws Exception {
		username=uname;
		password=Password;
		
		SAPURL=SAPurl;
		CloseableHttpClient client = HttpClientBuilder.create().build();
		// The path is appended to SAPurl directly, with no separator added.
		HttpRequestBase request = new HttpGet(SAPURL+"logon");
		request.addHeader("KonySAP-User", username);
		request.addHeader("KonySAP-Request-Password", Password);
		request.addHeader("KonySAP-Request-Caller-ID", "abcd");
		request.addHeader("Content-Type", "application/json");
		JSONObject responseJson = null;
		try{	
			CloseableHttpResponse response = client.execute(request);
			// The outcome is judged from the response's string form: Unauthorized throws into the
			// catch below and counts as a failed attempt, 200 Success parses the body, and any
			// other status falls through and returns null.
			if(response.toString().contains("Unauthorized")){
				throw new Exception("Invalid credentials");
			}else if(response.toString().contains("200 Success")){
				responseJson = getResponseJSON(response);
				// The key is read from the body at entry.headers, not from an HTTP response
				// header.
				sessionKey = responseJson.getJSONObject("entry").getJSONObject("headers").getString("KonySAP-Session-Key");
				return responseJson;
			}
		}catch(Exception e){
			System.out.println("######Attempt No......."+timesOfsessionKey+"######");
			System.out.println(e.getMessage());
			// Retries recursively while the counter is below 5; otherwise a failure throws.
			// Example: four failures raise the counter from 1 to 5, and the fifth failure throws.
			if (timesOfsessionKey<5){
				timesOfsessionKey=timesOfsessionKey+1;
				getSessionKey(uname, Password, SAPurl);
			}
			else{
				throw new Exception("Session Key is not generated even after 5 attempts.");
			}
		}
		return responseJson;
		
	}

	//fetched buffer and returns JSON
	public JSONObject getBuffer(String bufferId, String ServiceCall) throws JSONException, IOException {
		try{
			CloseableHttpClient client = HttpClientBuilder.create().build();
			HttpRequestBase request = new HttpGet(SAPURL+ServiceCall);
			request.addHeader("KonySAP-Session-Key", sessionKey);
			request.addHeader("Content-Type", "application/json");
			// A null bufferId fetches the first buffer; a non-null one asks for that continuation
			// buffer.
			if (bufferId!=null){
				request.addHeader("KonySAP-Request-Buffer-Id", bufferId);
			}
			CloseableHttpResponse response = client.execute(request);
			return getResponseJSON(response);
		}catch(Exception e){
			System.out.println("In catch block of getBufffer method");
			System.out.println(e.getMessage());
			return null;
		}
	}
	
	//fetches data from data connector and returns JSON
	public JSONObject getDataJson(String bufferId, String ServiceCall) throws Exception{
		allRecordsJson = null;
		JSONObject completeJson = getBuffer(bufferId, ServiceCall);
			finalJSON = completeJson;
			// Scans entry for array values; with several, the last one met in key iteration order
			// wins. Example: entry {headers:{...}, ORDERS:[...]} sets Entity to ORDERS.
			Iterator keysObject=finalJSON.getJSONObject("entry").keys();
			String keyObject;
			while(keysObject.hasNext()) {
			 keyObject=(String)keysObject.next();
			 if(finalJSON.getJSONObject("entry").get(keyObject).getClass().getName().equals("org.codehaus.jettison.json.JSONArray")) {
				 Entity=keyObject;
			 }
			 
			}
			// Loops while the latest buffer's headers contain KonySAP-Response-More-Buffers,
			// whatever its value; each pass reads the next buffer id, fetches that buffer and
			// appends its Entity rows to the end of the first response's array. Example: 100 rows
			// then 40 places the new rows at indexes 100 through 139.
			while (moreRecordsAvailable(completeJson)){
				bufferId = completeJson.getJSONObject("entry").getJSONObject("headers").getString("KonySAP-Response-Buffer-Id");
				// mergeJson returns its first argument unless that is null, so this holds the
				// first response, the same object as finalJSON; the assignment after the loop
				// replaces it anyway.
				allRecordsJson = mergeJson(allRecordsJson, completeJson);
					completeJson = getBuffer(bufferId, ServiceCall);
						JSONArray currentarray=completeJson.getJSONObject("entry").getJSONArray(Entity);
						
						int alreadyExistingLength=finalJSON.getJSONObject("entry").getJSONArray(Entity).length();
						
						for(int i=0;i<currentarray.length();i++){
							finalJSON.getJSONObject("entry").getJSONArray(Entity).put(alreadyExistingLength + i, currentarray.get(i));
						}
					}
			allRecordsJson = finalJSON;
			return allRecordsJson;
	}
	
	//returns respone json from response provided
	public JSONObject getResponseJSON(CloseableHttpResponse response) throws IllegalStateException, IOException, JSONException{
		// Concatenates the body lines with no separators, so the whole body must form one JSON
		// object.
		BufferedReader rd = new BufferedReader (new InputStreamReader(response.getEntity().getContent()));
		String line = "";
		String currline;
		while ((currline = rd.readLine()) != null){
			line = line + currline;
		}
		return new JSONObject(line);
	}
	
	/*returns appended jsonobject from existing json appending to incomplete json
	we get jsonresponse of a particular buffer.. So we are adding them.
	As of now it is not implemented as above method itself merges the JSON.*/
	public static JSONObject mergeJson(JSONObject resultJson, JSONObject completeJson) throws IOException, JSONException{
		
		// Keeps the existing result; completeJson is taken only when nothing is held yet.
		if (resultJson == null){
			return completeJson;
		}
		else {
			return resultJson;
		}
		
	}
	
	// returns true if there are more buffers to fetch else false.
	public boolean moreRecordsAvailable(JSONObject completeJson) throws JSONException{
		// Checks only that the header is present; its value is not read.
		if (completeJson.getJSONObject("entry").getJSONObject("headers").has("KonySAP-Response-More-Buffers")){
			return true;
		}
		return false;
	}
	
	//not implemented; always returns null
	public JSONObject getQueryRespJson(String Query) throws IOException{
		return null;
	}
	
	//creates data by filling values into the template, posts it and returns a status line per record
		@Override
		public ArrayList<String> CreateNPostData(JSONObject valuesJson, JSONObject templateJson, String postServiceCall,String getServiceCall, String primaryIdentifierKey) throws Exception {
			// valuesJson maps each key to an array of record objects; every field of a record is
			// written into templateJson in place, so a field a record omits keeps the value set by
			// an earlier record. Returns one status line per record whose post did not fail.
			System.out.println("################ Data Creation Process Started #############");
			SgConfiguration sgconf=SgConfiguration.getInstance();
			DataConnectorConfig dcconfig=DataConnectorConfig.getInstance();
			getSessionKey(sgconf.getKeyValue("username"),sgconf.getKeyValue("password"),sgconf.getKeyValue("SKYInstanceURL"));
			ArrayList<String> rc=new ArrayList<String>();
			
			JSONObject initialjson = templateJson;
			JSONObject intermediatejson = new JSONObject();
			
			Iterator keysObject1=valuesJson.keys();
			
			String key;
			String responsecode;
			
			//following are the temporary String variables
			String PrimaryFieldValue="";
			while(keysObject1.hasNext()) {
				key=(String)keysObject1.next();
			for(int i=0;i<(valuesJson.getJSONArray(key).length());i++){
				Iterator keysObject2=valuesJson.getJSONArray(key).getJSONObject(i).keys();
				
				String fieldKey;
				while(keysObject2.hasNext()) {
					
					fieldKey=(String)keysObject2.next();
					
					// The field that sets PrimaryFieldValue is named by the primaryIdentifierKey
					// config entry, while the poll filter uses the primaryIdentifierKey parameter;
					// a record without that field reuses the previous value.
					if(fieldKey.equals(dcconfig.getKeyValue("primaryIdentifierKey"))){
						PrimaryFieldValue=valuesJson.getJSONArray(key).getJSONObject(i).getString(fieldKey);
					}
					intermediatejson = filljson(fieldKey, valuesJson.getJSONArray(key).getJSONObject(i).getString(fieldKey), initialjson);
				}
				responsecode=postdata(intermediatejson,postServiceCall);
				
				// postdata returns null only on an exception, so any HTTP status, including an
				// error, goes on to polling.
				if(responsecode!=null){
					int count=1;
					int flag=0;
					//polls up to 5 times for the created record
					while(count<=5){
						Thread.sleep(10000); //10 sec thread sleep
						// Each poll waits 10 s first, so up to about 50 s per record. Example: key
						// ORDER_NUM and value 42 give getServiceCall?$filters=ORDER_NUM[eq]42;
						// success means the value appears anywhere in the response text.
						String servicecall1=getServiceCall+"?$filters="+ primaryIdentifierKey  +"[eq]"+PrimaryFieldValue;
						JSONObject postresponse1=getBuffer(null, servicecall1);
						if(postresponse1==null){
							count++;
							continue;
						}
						if (postresponse1.toString().contains(PrimaryFieldValue)){
							flag=1;
							break;
						}
						count++;
					}
					if (flag==1){
						// Numbering uses i, so it restarts at 1 for each key of valuesJson.
						System.out.println((i+1)+")"+" Data with "+primaryIdentifierKey+"..."+PrimaryFieldValue+"......created");
						rc.add((i+1)+")"+" Data with "+primaryIdentifierKey+"..."+PrimaryFieldValue+"......created" );
					}else{
						System.out.println((i+1)+")"+" Data with "+primaryIdentifierKey+"..."+PrimaryFieldValue+"......NOT created");
						rc.add((i+1)+")"+" Data with "+primaryIdentifierKey+"..."+PrimaryFieldValue+"......NOT created");
					}
				}else{
					// Such records get no entry in the returned list.
					System.out.println("Exception occured.....cannot proceed with creation of...."+primaryIdentifierKey+":   "+PrimaryFieldValue);
				}
			}
			
		}
			return rc;
		}
		
		//sets every occurrence of key (at any depth) in getJson to value
		public static JSONObject filljson(String key, String value, JSONObject getJson) throws JSONException{
			// Recurses into nested objects and into array elements, which must be JSONObjects or
			// getJSONObject throws; only non-container values are replaced, and getJson is changed
			// in place and returned. Example: key id on {a:{id:1}, b:[{id:2}]} sets both ids.
			Iterator keysObject=getJson.keys();
			String keyObject;
			String datatype;
			while(keysObject.hasNext()) {
			 keyObject=(String)keysObject.next();
			 
			 datatype=getJson.get(keyObject).getClass().getName();
			 if(datatype.equals("org.codehaus.jettison.json.JSONArray")) {
				 
					for(int i=0;i<(getJson.getJSONArray(keyObject).length());i++){
						getJson.getJSONArray(keyObject).put(i,filljson(key, value, getJson.getJSONArray(keyObject).getJSONObject(i)));
					}
			 }else if (datatype.equals("org.codehaus.jettison.json.JSONObject")){
				 getJson.put(keyObject, filljson(key, value, getJson.getJSONObject(keyObject)));
			 }else if(keyObject.equals(key)){
				 getJson.put(keyObject, value);
			 }
			}
			return getJson;
		}
	
		public String postdata(JSONObject json, String servicecall) throws Exception{
			String responseCode="";
			String url=SAPURL+servicecall;
			// Logs in again before every post with the stored credentials, so getSessionKey must
			// have run once already. Returns the status line text, or null if building or sending
			// the request fails.
			getSessionKey(username,password,SAPURL);
			try {
				
				CloseableHttpClient httpClient = HttpClientBuilder.create().build();
				HttpPost request = new HttpPost(url);
				StringEntity params =new StringEntity(json.toString());
				request.addHeader("KonySAP-Session-Key", sessionKey);
		        request.addHeader("content-type", "application/json");
		        request.setEntity(params);
				
		        CloseableHttpResponse response = httpClient.execute(request);
		        responseCode=response.getStatusLine().toString();
			}catch(Exception e){
				System.out.println("In catch block of postdata.............."+url);
				System.out.println(e.getMessage());
				return null;
			}
			return responseCode;
		}
		
	//fetches the work order with the given order number.. returns response json
	public JSONObject connec2fetchresp(String ORDER_NUM) throws Exception{
		// Logs in first; the request goes to DataConnectorConfig's workOrderServiceURL, not SAPURL.
		getSessionKey(username, password, SAPURL);
		// After login, any failure, including a body that is not JSON, prints the message and
		// returns null.
		try{
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpRequestBase request = new HttpGet(DataConnectorConfig.getInstance().getKeyValue("workOrderServiceURL")+"EAM_DOB_WORK_ORDER?$filters=ORDER_NUM[eq]"+ORDER_NUM);
		request.addHeader("KonySAP-Session-Key", sessionKey);
		request.addHeader("Content-Type", "application/json");
		CloseableHttpResponse response = client.execute(request);
		BufferedReader rd = new BufferedReader (new InputStreamReader(response.getEntity().getContent()));
		String line = "";
		String currline;
		while ((currline = rd.readLine()) != null){
			line = line + currline;
		}
		return new JSONObject(line);
		}catch(Exception e){
			System.out.println(e.getMessage());
			return null;
		}
	}
	
	//searches getJson (at any depth) for the key value and returns the last value found
	public static String getValue(JSONObject getJson, String value) throws JSONException
	{
		
		Iterator keysObject=getJson.keys();
		String keyObject;
		String datatype;
		
		// Return values of the recursive calls are ignored; matches go into the static
		// INTERNAL_NUMBER, each overwriting the one before. With no match, the value left by an
		// earlier call, initially empty, is returned.
		while(keysObject.hasNext()) {
		 keyObject=(String)keysObject.next();
		 datatype=getJson.get(keyObject).getClass().getName();
		 if(datatype.equals("org.codehaus.jettison.json.JSONArray")) {
				for(int i=0;i<(getJson.getJSONArray(keyObject).length());i++){
					getValue(getJson.getJSONArray(keyObject).getJSONObject(i), value);
				}
		 }else if (datatype.equals("org.codehaus.jettison.json.JSONObject")){
			 getValue(getJson.getJSONObject(keyObject), value);
		 }else if(keyObject.equals(value)){
			 INTERNAL_NUMBER=getJson.getString(value);
		 }
		}
			return INTERNAL_NUMBER;
	}
}
