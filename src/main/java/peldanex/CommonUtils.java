/*
 * Shared helpers for the credential step: path helpers, zip extraction, a line search in a text
 * file, and waits on two health-check endpoints. The endpoints are built lazily from
 * AppCredentials.EnvironmentName, guarded by isHealthCheckURLInitialised. waitForServerReadiness
 * polls the cloud endpoint until it returns 200, and only then polls the sync endpoint.
 * unZipIt(String) picks a timestamped folder beside the zip and passes it to the two-argument
 * overload.
 */
package peldanex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtils {

	private static String cloudHealthCheckURL, syncServerHealthCheckURL, cloudName;

	/**
	 * The path is made absolute against the working directory first, so a bare file name still has
	 * a parent. A trailing separator is dropped, so for dir/app/ the result is the absolute path
	 * of dir.
	 */
	public static String getParentFolder(String FilePath) {
		File file = new File(FilePath);
		return file.getAbsoluteFile().getParentFile().getAbsolutePath();
	}

	/**
	 * This method is used for unzipping the zip file.
	 * 
	 * @param zipFile
	 *            name of the zip file ex:xyz.zip
	 * @return outputfolder Path of the folder which contains extracted content
	 */

	public static String unZipIt(String zipFile){	    
		String ParentFolder = getParentFolder(zipFile);
		// The folder name is ExtractedAt followed by an 8-digit date and a 6-digit time, so runs
		// in different seconds extract to different folders.
		String outputFolder =  ParentFolder + "/ExtractedAt" + getDateToday() +  getTimeCurrent();	
		unZipIt(zipFile,outputFolder);
		return outputFolder;		
	}


	/**
	 * Set only after the endpoints have been chosen. An IOException other than an unknown host
	 * leaves the URLs assigned but this flag false, so the next wait makes the choice again.
	 */
	private static boolean isHealthCheckURLInitialised = false;

	// Uses the dedicated sync host when it resolves, otherwise falls back to the shared cloud host
	private static void initializeServerReadinessURL() {
		cloudName = AppCredentials.EnvironmentName;
		try {
			cloudHealthCheckURL = "https://" + cloudName + ".testenv.example/admin/healthcheck?output=json&force=true";
			syncServerHealthCheckURL = "https://" + cloudName + ".sync.testenv.example/syncservice/rest/healthcheck?force=true";
			URL healthCheckURL = new URL(syncServerHealthCheckURL);
			HttpURLConnection httpConnectionObject = (HttpURLConnection) healthCheckURL.openConnection();
			// Any response code, even an error code, shows that the dedicated sync host resolves.
			// Only UnknownHostException switches to the shared host.
			httpConnectionObject.getResponseCode();
			httpConnectionObject.disconnect();
			System.out.println("--- Cloud type: Paid---");
			System.out.println("\tCloud Health Check URL :" + cloudHealthCheckURL);
			System.out.println("\tSync Server Health Check URL :" + syncServerHealthCheckURL);
			System.out.println("--- Initialised Health Check URL's ---\n");
			isHealthCheckURLInitialised = true;
		} catch (UnknownHostException e) {
			System.out.println("--- Cloud type: Free/Trial ---");
			System.out.println("\tCloud Health Check URL :" + cloudHealthCheckURL);
			syncServerHealthCheckURL = "https://" + cloudName + ".testenv.example/syncservice/rest/healthcheck?force=true";
			System.out.println("\tSync Server Health Check URL :" + syncServerHealthCheckURL);
			System.out.println("--- Initialised Health Check URL's ---");
			isHealthCheckURLInitialised = true;
		} catch (IOException e) {
		}
	}

	/**
	 * Polls the cloud endpoint every 5 s until it returns 200, then waits on the sync server. Each
	 * poll sleeps before the limit is checked, so even an immediate 200 costs 5 s. After 121
	 * polls, about 10 minutes, it returns without waiting on the sync server. Failures such as a
	 * malformed URL are printed, not thrown.
	 */
	public static void waitForServerReadiness() {
		if (!isHealthCheckURLInitialised) {
			initializeServerReadinessURL();
		}

		try {
			URL healthCheckURL = new URL(cloudHealthCheckURL);

			int statusCode = 0;
			int NumberOfAttempts = 0;
			System.out.println("\t\t--- MESSAGE: Waiting for server readiness ---");
			while (statusCode != 200) {

				HttpURLConnection httpConnectionObject = (HttpURLConnection) healthCheckURL.openConnection();
				try {
					statusCode = httpConnectionObject.getResponseCode();
				} catch (IOException e) {
					// A server that is still starting refuses the connection: not ready yet, poll again.
					statusCode = 0;
				}
				System.out.println("\t\t\tServer Status Code :" + statusCode);

				Thread.sleep(5000);
				if(NumberOfAttempts >= 120){
					System.out.println("\t\t--- WARNING : Timeout: Server status isn't 200 even after attempting for 10 mins. Current server status: " + statusCode + " Proceeding with further commands ---");
					return;
				}
				else
				{
					httpConnectionObject.disconnect();
					NumberOfAttempts++;	
				}							
			}

			System.out.println("\t\t--- MESSAGE: Server status " + statusCode + ". Server is now ready. Now verifying sync server status... ---");
			waitForSyncServerReadiness();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls the sync endpoint the same way, with the same 5 s interval and 121-poll limit.
	 */
	private static void waitForSyncServerReadiness() {
		if (!isHealthCheckURLInitialised) {
			initializeServerReadinessURL();
		}

		try {
			URL healthCheckURL = new URL(syncServerHealthCheckURL);

			int statusCode = 0;
			int NumberOfAttempts = 0;
			System.out.println("\t\t--- MESSAGE: Waiting for sync server readiness ---");
			while (statusCode != 200) {

				HttpURLConnection httpConnectionObject = (HttpURLConnection) healthCheckURL.openConnection();
				try {
					statusCode = httpConnectionObject.getResponseCode();
				} catch (IOException e) {
					// A server that is still starting refuses the connection: not ready yet, poll again.
					statusCode = 0;
				}
				System.out.println("\t\t\tServer Status Code :" + statusCode);

				Thread.sleep(5000);
				if(NumberOfAttempts >= 120){
					System.out.println("\t\t--- WARNING : Timeout: Sync server status isn't 200 even after attempting for 10 mins. Current server status: " + statusCode + " Proceeding with further commands ---");
					return;
				}
				else
				{
					httpConnectionObject.disconnect();
					NumberOfAttempts++;	
				}							
			}

			System.out.println("\t\t--- MESSAGE: Sync server status " + statusCode + ". Sync console is now ready. Proceeding with further commands ---");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mkdirs also creates missing parent folders. Its result is not checked.
	 */
	public static void CreateFolderIfNotExists (String FolderPath) {

		File folder = new File(FolderPath);
		if (!folder.exists()) {
			System.out.println("Folder : '" + FolderPath + "' does not Exist. So Creating the directory.\n");

			folder.mkdirs();
		}

	}
	
	/**
	 * Extracts every entry under outputFolder through a 1 KB buffer. An entry name such as ../x
	 * resolves outside the folder and stops extraction with an IOException. That exception, like
	 * any other IOException here, is caught and printed, and files already written stay in place.
	 */
	public static void unZipIt(String zipFile, String outputFolder){

	     byte[] buffer = new byte[1024];

	     try{

	    	//create output directory if not exists
	    	File folder = new File(outputFolder);
	    	if(!folder.exists()){
	    		// mkdir creates only the last level of the path. The one-argument overload passes
	    		// a folder directly inside the zip's existing parent, so one level is enough.
	    		folder.mkdir();
	    	}

	    	// The trailing separator stops a sibling whose name merely starts with the folder's
	    	// name, such as out2 beside out, from passing the prefix check.
	    	String outputFolderPath = folder.getCanonicalPath() + File.separator;

	    	//get the zip file content
	    	ZipInputStream zis = 
	             new ZipInputStream(new FileInputStream(zipFile));
	    	//get the zipped file list entry
	    	ZipEntry ze = zis.getNextEntry();

	    	while(ze!=null){

	    	   String fileName = ze.getName();
	           File newFile = new File(outputFolder + File.separator + fileName);
	           if (!newFile.getCanonicalPath().startsWith(outputFolderPath)) {
	        	   zis.close();
	        	   throw new IOException("Zip entry is outside of the output folder: " + fileName);
	           }

	           // Directory entries are created as directories and the next entry is read.
	           if (ze.isDirectory()) {
	        	   newFile.mkdirs();
	        	   ze = zis.getNextEntry();
	        	   continue;
	           }
	           // An entry can arrive before any directory entry for its folder, so for a/b.js the
	           // folder a is created here before the file is written.
	           new File(newFile.getParent()).mkdirs();

	           FileOutputStream fos = new FileOutputStream(newFile);             

	           int len;
	           // read returns -1 at the end of the current entry, not of the whole archive, which
	           // ends this file's copy.
	           while ((len = zis.read(buffer)) > 0) {
	       		fos.write(buffer, 0, len);
	           }

	           fos.close();   
	           ze = zis.getNextEntry();
	    	}

	        zis.closeEntry();
	    	zis.close();
	    }catch(IOException ex){
	       ex.printStackTrace(); 
	    }
	   }


	public static String getDateToday() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date());
	}


	public static String getTimeCurrent() {
		DateFormat dateFormat = new SimpleDateFormat("HHmmss");
		return dateFormat.format(new Date());
	}

	
	/**
	 * Reads the file line by line and returns the first line that contains Content. Lines before
	 * the match are copied into tmp_ plus the file name, in the same folder. On a match, that
	 * partial copy is left there and the original is untouched. With no match, the original is
	 * deleted and the copy renamed over it, with newline line endings, and null is returned, as it
	 * is for any read error.
	 */
	public static String GetLineThatContains(String FilePath, String Content){
        
    	File file = new File(FilePath);
        String ParentFolder = file.getAbsoluteFile().getParentFile().getAbsolutePath();
        String tmpFileName = ParentFolder + "/tmp_" + file.getName();
        BufferedReader br = null;
        BufferedWriter bw = null;
        try
        {
            br = new BufferedReader(new FileReader(FilePath));
            bw = new BufferedWriter(new FileWriter(tmpFileName));
            String line;
            while ((line = br.readLine()) != null)
            {
                if (line.contains(Content)){
                	return line;
                }
                else{
                    bw.write(line + "\n");
                }
                
            }
        }catch(Exception e){	
        	return null;
        }
        finally
        {
            try { if(br != null) br.close(); } catch(IOException e){  } 
            try { if(bw != null) bw.close(); } catch(IOException e){  }
        }
        File oldFile = new File(FilePath);
        oldFile.delete();
        File newFile = new File(tmpFileName);
        newFile.renameTo(oldFile);
        
        return null;	
    }
}
