/*
 * Looks up a published app's key, secret, app config URL and sync app version, then writes them
 * into the properties file named on the command line. main first rewrites on-cloud.properties with
 * the user's credentials and the service URLs derived from them. The constructor then configures
 * the environment, finds the app's base id in the workspace by name, and reads the key, secret and
 * service document. The version comes from downloading and unpacking the sync client zip. Every
 * value is held in static fields that later steps read, so the calls must run in this order, with
 * updateProperties last.
 */
package peldanex;

import com.kony.designer.test.util.TestException;
import com.kony.mbaas.test.helper.EnvConfigHelper;
import com.kony.mbaas.test.util.AuthUtil;
import com.kony.mbaas.test.util.SyncUtils;
import com.kony.mbaas.test.util.WorkSpaceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCredentials {
	/**
	 * UserID, Password and AppName come from the arguments. SetAppName later replaces AppName with
	 * the service document's name when the document has one.
	 */
	private static String UserID, Password, AppName;
	/**
	 * Public because CommonUtils builds its health-check URLs from it, so it must be set before
	 * the first waitForServerReadiness call.
	 */
	public static String EnvironmentName;
	private static String MFSyncClientZipPath;
	private static String PropertyFileTobeUpdated;
	/**
	 * The same key is read both at the top level of the service document and inside its sync
	 * object.
	 */
	private static String key_appId = "appId";
	private static String SvcDocString;
	private static JSONObject SvcDoc = new JSONObject();
	private static String appKey, appSecret, appConfigServiceURL; 
	/**
	 * These are filled as side effects of the Set* methods. baseID is first taken from the
	 * workspace lookup, then overwritten by the document's baseId when present, and that later
	 * value is the one the zip download uses.
	 */
	private static String appID,	baseID,	syncAppId,	SyncAppVersion, tenant, IdentityProvider, LoginURL, ObjectServicesBaseURL;
	private static String key_login = "login", key_url="url", key_provider="prov", key_name="name", key_baseId = "baseId";
	private static String FileName_KonySyncScopes = "KonySyncScopes.js";
	private static String key_services_meta = "services_meta";
	
	public static void main(String[] args) {
		try{
			//Fetching the user inputs.
			UserID = args[0];
			Password = args[1];
			EnvironmentName = args[2];
			AppName = args[3];
			tenant = args[4];
			PropertyFileTobeUpdated = args[5];
			// This runs before the constructor because doSetup points the TESTENV system property
			// at on-cloud.properties, so that file must already hold these credentials.
			updateOnCloudProperties();
			// The constructor catches its own exceptions. A failure before the key and secret are
			// read therefore leaves both null, and the next check turns that into an exit.
			AppCredentials appCredentials = new AppCredentials(UserID, Password, AppName);
			validateFetchedAppCredentials();
			// The platform's separators; the zip is saved as a file named after the app in
			// MFSyncClientCodeZips, a folder that is deleted again once the version has been read.
			MFSyncClientZipPath = System.getProperty("user.dir") + File.separator + "MFSyncClientCodeZips" + File.separator + AppName + File.separator;
			SyncAppVersion = appCredentials.GetSyncAppVersion(MFSyncClientZipPath);			
			if(SyncAppVersion==null || SyncAppVersion.isEmpty() ){
				System.out.println("-----------------------------------------------");
				System.out.println("Error: Sync app version could not be determined");
				System.out.println("-----------------------------------------------");
			    // System.exit does not run the finally block, so the properties file is not
			    // updated on this path. The same holds for every System.exit call inside the
			    // methods called above.
			    System.exit(1);
			}
			System.out.println("SyncAppVersion        : " + SyncAppVersion);					
		}
		
		catch(Exception e){
			System.out.println("--- Exception likely due to the app being published is a non sync app. Can be ignored ---");
			System.out.println(" -- Exception is thrown if an attempt to download the sync client code zip is made for a non sync app --");
			e.printStackTrace();
		}
		
		finally{
			//Updating the property file with the fetched app credentials
			updateProperties();		
		}
		System.out.println("\n*********************** DONE ***********************");
	}
	
	/**
	 * The three steps run in a fixed order: doSetup must finish before the workspace lookup, and
	 * getAllData needs the baseID that the lookup assigns.
	 */
	AppCredentials(String UserID, String Password, String AppName) throws UnsupportedOperationException, JSONException, IllegalStateException, IOException, TestException{
		try {
			doSetup();
			baseID = getBaseIdFromAppName(AppName);
			getAllData();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loads on-cloud.properties from the working directory, overwrites six keys and stores the
	 * file back. Keys not set here keep their values. The workspace URL is built from the tenant,
	 * and the messaging URL from the environment name.
	 */
	private static void updateOnCloudProperties () throws IOException,ConfigurationException{
		System.out.println("------------- On-Cloud Property file updation start --------------");
		FileInputStream OnCloudPropertiesInputStream = new FileInputStream("on-cloud.properties");
		Properties OnCloudPropsObject = new Properties();
		OnCloudPropsObject.load(OnCloudPropertiesInputStream);
		OnCloudPropertiesInputStream.close();
		
		// This stream is opened only after the load above has closed its input, because opening it
		// empties the file.
		FileOutputStream OnCloudPropertiesOutputStream = new FileOutputStream("on-cloud.properties");
		//Updating credentials, tenant, cloud name and service URLs
		OnCloudPropsObject.setProperty("USERID",UserID);
		OnCloudPropsObject.setProperty("PWD",Password);		
		OnCloudPropsObject.setProperty("tenant",tenant);
		OnCloudPropsObject.setProperty("cloudName", EnvironmentName);
		OnCloudPropsObject.setProperty("workspaceUrl", "https://"+tenant+".workspace.testenv.example/api/v1/ws/");
		OnCloudPropsObject.setProperty("kmsurl", "https://"+EnvironmentName+".messaging.testenv.example/");
		OnCloudPropsObject.store(OnCloudPropertiesOutputStream, "Properties");
		OnCloudPropertiesOutputStream.close();
		System.out.println("------------- On-Cloud Property file updation complete -------------");
	}
	
	/**
	 * Trims every existing value and then overwrites four keys; if any of the four is null,
	 * setProperty throws, the catch prints it and the file is left as it was.
	 */
	public static void updateProperties(){
		
		try	{
			System.out.println("------------- Properties file being updated : " + PropertyFileTobeUpdated + " -------------");
			FileInputStream PropertyFileInputStream = new FileInputStream(PropertyFileTobeUpdated);
			Properties props = new Properties();
			props.load(PropertyFileInputStream);
			PropertyFileInputStream.close();
			
		    // stringPropertyNames returns a separate set, so values can be replaced while
		    // iterating. load keeps trailing spaces, so a line Host=abc followed by two spaces
		    // yields "abc  ", which is stored back as "abc".
		    for (String key : props.stringPropertyNames()) {
		        String currProp = props.getProperty(key);
		        props.setProperty(key, currProp.trim());
		    }
			
			props.setProperty("AppKey",appKey);
			props.setProperty("AppSecret",appSecret);
			props.setProperty("SyncAppVersion", SyncAppVersion);
			props.setProperty("AppConfigServiceURL",appConfigServiceURL);
			// Opening this stream empties the file, so it is opened only once the four values are
			// set.
			FileOutputStream PropertyFileOutputStream = new FileOutputStream(PropertyFileTobeUpdated);			
			props.store(PropertyFileOutputStream, "Properties");
			PropertyFileOutputStream.close();
			
			System.out.println("------------- Property file updation complete -------------");
			
			
		}
		
		catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Exits only when both values are empty or both are null. One null with the other empty, or
	 * either one set, passes the check.
	 */
	public static void  validateFetchedAppCredentials(){
		if(("".equals(appKey) && "".equals(appSecret)) || (appKey==null && appSecret==null)){
			System.out.println("\n--- ERROR: App Key, App Secret could  not be determined. Possible causes: ---");
			System.out.println("    1. App isn't published");
			System.out.println("    2. Enviroment details are incorrect");
			System.out.println("    3. Access denied to the specified environment/cloud");
			System.out.println("--Terminating updation of properties file--");
		    System.exit(1);
		}
	}
	
	/**
	 * Exits the process when the workspace has no app with this name, so callers never receive
	 * null.
	 */
	public String getBaseIdFromAppName(String AppName) throws UnsupportedOperationException, JSONException, IllegalStateException, IOException, TestException{
		String BaseId = WorkSpaceUtils.fetchWaasAppIdByName(AppName);
		if(BaseId==null){
			System.out.println("No App with the Name : " + AppName + " in the WorkSpace");
			System.out.println("\n---- ERROR: App with the name " + AppName + " not found in the workspace. Terminating updation of properties file...----");
			System.exit(1);
		}
		else{
			System.out.println("-----------------------------------------------------");
			System.out.println("Base Id = " + BaseId + " For the App : " + AppName);
			System.out.println("-----------------------------------------------------");
		}
		return BaseId;
	}
	
	/**
	 * Sets isOnPrem and NEWENV to false, ENVNAME to the environment and TESTENV to
	 * on-cloud.properties before calling populateEnvConfig. Only a failure whose message names a
	 * missing claims_token is treated as wrong credentials and exits. A failure whose message
	 * lacks that text is ignored, and setup continues.
	 */
	public void doSetup() throws Exception{
		System.out.println("---Entered the doSetup-default");
		System.setProperty("isOnPrem", "false"); //global variable
		System.setProperty("NEWENV","false");
		System.setProperty("ENVNAME",EnvironmentName);
		System.setProperty("TESTENV", "on-cloud.properties");
		System.out.println("\n\n*************************************************");
		System.out.println("Current Configuration:"); 
		System.out.println("UserID              : " + UserID); 
		System.out.println("Password            : ********"); 
		System.out.println("EnvironmentName     : " + EnvironmentName);
		System.out.println("AppName             : " + AppName);
		System.out.println("TargetPropertyFile  : " + PropertyFileTobeUpdated);
		System.out.println("*************************************************"); 		
		try{
			EnvConfigHelper.populateEnvConfig();
		}catch(Exception e){
			if(e.getMessage().contains("JSONObject[\"claims_token\"] not found.")){
				System.out.println("------------------------------------------------");
		        System.out.println("-- ERROR: Incorrect credentials. Unauthorised --");
		        System.out.println("------------------------------------------------");
			    System.exit(1);
			}
		}
		
	}
	

	/**
	 * Waits for the servers, gets the key, secret and app config URL for baseID, then uses the key
	 * and secret to fetch the service document and parse it into SvcDoc. The Set* calls inside the
	 * prints copy fields from SvcDoc into the static fields, so removing a print also stops that
	 * value from being set.
	 */
	public void getAllData() throws IllegalStateException, JSONException, IOException, TestException {
		
		CommonUtils.waitForServerReadiness();
		Map<String,String> appKeySecret = getAppKeySecretConfig(baseID);
		appKey = appKeySecret.get("key");
		appSecret = appKeySecret.get("secret");
		appConfigServiceURL = appKeySecret.get("appconfigUrl");
		
		SvcDocString = getServiceDoc(appKey, appSecret);
		SvcDoc = new JSONObject(SvcDocString);								
				
		System.out.println("-----------------------------------------------------");
		System.out.println("Got the following data from the Svc Docs");
		System.out.println("-----------------------------------------------------");
		System.out.println("AppName               : " + SetAppName());
		System.out.println("AppKey                : " + appKey);
		System.out.println("AppSecret             : ********");
		System.out.println("AppConfig Service URL : " + appConfigServiceURL);
		System.out.println("AppID                 : " + SetAppID());
		System.out.println("BaseID                : " + SetBaseId());
		System.out.println("SyncAppId             : " + SetSyncAppId());
		System.out.println("LoginURL              : " + SetLoginURL());
		System.out.println("ObjectServicesBaseURL : " + SetObjectServicesBaseURL());
		System.out.println("-----------------------------------------------------");
	}
	

	/**
	 * A management token is fetched first and passed with the workspace app id. Callers read the
	 * returned map under key, secret and appconfigUrl.
	 */
	public Map<String, String> getAppKeySecretConfig(String appIdInWaaS)
		throws IllegalStateException, JSONException, IOException, TestException
	{
		return AuthUtil.loadAppKeySecretUsingWaaSAppId(appIdInWaaS,
				AuthUtil.getManageToken());
	}			
	
	    /**
	     * Uses only the first entry of the login array. With url U and provider P the result is U
	     * followed by login?provider=P, with no slash added between them. Without a login key, the
	     * earlier value is returned, which is initially null.
	     */
	    private String SetLoginURL() throws JSONException{
		    if(SvcDoc.has(key_login)){
				JSONArray LoginJA = SvcDoc.getJSONArray(key_login);
				JSONObject LoginJson = LoginJA.getJSONObject(0);
				IdentityProvider = LoginJson.getString(key_provider);
				LoginURL = LoginJson.getString(key_url) + "login?provider=" + IdentityProvider;
			}
			
			else{System.out.println("### login not found in the Service Doc");}
	    	return LoginURL;
	    }
	
	    public String getServiceDoc(String appKey, String appSecret) throws ClientProtocolException, IOException, TestException{
			return AuthUtil.getSvcDoc(appKey, appSecret);
		}

		
		/**
		 * When the document has a name, it replaces the command-line AppName for all later steps.
		 */
		private String SetAppName() throws JSONException{
			
			if(SvcDoc.has(key_name)){AppName = SvcDoc.getString(key_name);}
		    else{System.out.println("### name not found in the Service Doc");}
			return AppName;
		}
		
		private String SetAppID() throws JSONException{
			
			if(SvcDoc.has(key_appId)){appID = SvcDoc.getString(key_appId);}
		    else{System.out.println("### AppID not found in the Service Doc");}
			return appID;
		}
		
		/**
		 * When the document carries baseId, it overwrites the workspace value that the later zip
		 * download passes to the sync service.
		 */
		private String SetBaseId() throws JSONException{
			
			if(SvcDoc.has(key_baseId)){baseID = SvcDoc.getString(key_baseId);}
		    else{System.out.println("### baseId not found in the Service Doc");}	
			return baseID;
		}
		
		
		/**
		 * Visits every service under services_meta, and each one with a url overwrites the result.
		 * With several services, only the last one visited in JSONObject key order counts. A url U
		 * gives U followed by /objects/.
		 */
		private String SetObjectServicesBaseURL() throws JSONException{			
			if(SvcDoc.has(key_services_meta)){
				JSONObject ServicesMetaJson = SvcDoc.getJSONObject(key_services_meta);
				for(Iterator<String> keys = ServicesMetaJson.keys(); keys.hasNext();){
					String key = keys.next();
					System.out.println("Object Service Name   : " + key);					
					JSONObject ServiceJson = ServicesMetaJson.getJSONObject(key);
					if(ServiceJson.has(key_url)){
						ObjectServicesBaseURL = ServiceJson.getString(key_url) + "/objects/";
					}
				}
			}			
			else{System.out.println("### login not found in the Service Doc");}
			return ObjectServicesBaseURL;
		}
		
				
		/**
		 * A sync object without appId leaves syncAppId unchanged and prints nothing.
		 */
		private String SetSyncAppId() throws JSONException{
			String key_sync = "sync";
			if(SvcDoc.has(key_sync)){
			JSONObject SyncJson = SvcDoc.getJSONObject(key_sync);
			if(SyncJson.has(key_appId)){syncAppId = SyncJson.getString(key_appId);}	
			}
			else{System.out.println("### SyncAppId not found in the Service Doc");}			
			return syncAppId;
		}
		
		
		/**
		 * Makes up to five attempts. Each attempt waits for server readiness, asks the sync
		 * service to write the zip to the given path, and then waits for the file to appear. The
		 * counter is raised at the start of the try, so an attempt that throws still counts. If no
		 * attempt produces the file, the process exits with 1, so a normal return means the file
		 * exists.
		 */
		public void downloadSyncClientCodeZip(String FileSaveLocationPath) throws ClientProtocolException, InterruptedException, IOException, TestException{
			int SyncClientCodeZipDownloadAttempt = 1;
			// The parent folder is created first so the download has somewhere to write.
			String ParentFolderPath = CommonUtils.getParentFolder(FileSaveLocationPath);
			CommonUtils.CreateFolderIfNotExists(ParentFolderPath);
			File KonySyncClientCodeZipFile = new File(FileSaveLocationPath);	
			while(SyncClientCodeZipDownloadAttempt<=5){
				int TimeOut=0;
				try{
					System.out.println("-------Attempt " + SyncClientCodeZipDownloadAttempt + " to download SyncClientCodeZip---------");
					SyncClientCodeZipDownloadAttempt++;
					CommonUtils.waitForServerReadiness();
					System.out.println("Waiting for the SyncClientCode to get downloaded... ");
					SyncUtils.downloadSyncClientCodePlatformThroughPortal(baseID, FileSaveLocationPath, "kony");
					
					if(KonySyncClientCodeZipFile.exists()){break;} 
				}catch(Exception e){
				  System.out.println("** Exception in current attempt. Cause: "+e.getMessage());
				  if(KonySyncClientCodeZipFile.exists()){break;}
				}
				
				// Checks every 3 s. TimeOut is tested after it is raised, so the 41st sleep, about
				// 123 s in, ends this attempt's wait.
				while(!KonySyncClientCodeZipFile.exists()){
					Thread.sleep(3000);//Sleep for 3 secs
					TimeOut++;
					if((TimeOut>40) && (!KonySyncClientCodeZipFile.exists())){
						System.out.println("Error: SyncClientCode Zip could not be downloaded in this attempt");
						break;
					}
				}
				
				if(KonySyncClientCodeZipFile.exists()){break;}
				
			}
			
			if(!KonySyncClientCodeZipFile.exists()){
				System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
				System.out.println("** ERROR: Unable to download the Sync Client Code Zip File ** \n ** Publish successful. But Sync App Version could not be determined **");
				System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
			    System.exit(1);
			}
			System.out.println("");
			System.out.println("\n---------------------------------------------------------------------------------------------------------------------------------------------");
			System.out.println("SyncClientCode Zip Download Complete. Temporarily saved the SyncClientCode Zip in the location : " + FileSaveLocationPath);
			System.out.println("-----------------------------------------------------------------------------------------------------------------------------------------------");
		}
		
		
		/**
		 * Downloads and unpacks the zip, then takes the version from the first line of
		 * KonySyncScopes.js that contains a quote followed by Version. Splitting the line
		 * "Version": "3", on double quotes gives an empty string, Version, a colon with a space, 3
		 * and a comma, so parts[3] is 3. Deleting the parent folder removes both the zip and the
		 * extracted folder, since unZipIt places that folder beside the zip.
		 */
		public String GetSyncAppVersion(String MFSyncClientZipPath) throws ClientProtocolException, IOException, TestException, InterruptedException{
			
			downloadSyncClientCodeZip(MFSyncClientZipPath);
			String outputFolder = CommonUtils.unZipIt(MFSyncClientZipPath);
			String SyncScopesFilePath = outputFolder + "/" + FileName_KonySyncScopes;
			String line = CommonUtils.GetLineThatContains(SyncScopesFilePath,"\"Version");
			String parts[] = line.split("\"");
			String AppVersion = parts[3];
			
			try {
				FileUtils.deleteDirectory(new File(CommonUtils.getParentFolder(MFSyncClientZipPath)));
				Thread.sleep(2000);			
				}catch(Exception e){
					System.out.println("***** WARNING: Downloaded Sync client code zip could not be deleted. This exception can be ignored ******");
				}
			
			return AppVersion;			
		}
		
}
