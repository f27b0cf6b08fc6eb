/*
 * Tests the connector against a DataConnectorServer on port 35099 serving stubs/work-orders.json.
 * MainFile's export must write every work order once to test2.json and print the first query
 * result, and JSONServer.queryJSON must return null when nothing matches. Created records must be
 * fetchable by order number. A wrong password must end after five attempts.
 */
package test.dataconnector.sapconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import stubserver.DataConnectorServer;

/**
 * The connector against the data-connector stand-in, at the address that the settings in the
 * working directory name, with the work orders of stubs/work-orders.json (two to a page); the
 * records are created after the export has run.
 */
public class SAPDataConnectorTest {
	DataConnectorServer server;

	@BeforeClass
	public void startServer() throws Exception {
		// The build must set basedir; the port must be free.
		server = new DataConnectorServer(System.getProperty("basedir") + "/stubs/work-orders.json", 35099);
		server.start();
	}

	@AfterClass(alwaysRun = true)
	public void stopServer() {
		server.stop();
	}

	@Test
	public void mainFileExportsEveryWorkOrderOnceAndQueriesOne() throws Exception {
		// System.out is swapped for a buffer only while MainFile.main runs, and is restored in
		// finally even if it throws.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MainFile.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// MainFile writes test2.json in the working directory, with the orders in an array under
		// entry.
		JSONArray orders = new JSONObject(new String(Files.readAllBytes(Paths.get("test2.json")))).getJSONObject("entry")
				.getJSONArray("EAM_DOB_WORK_ORDER");
		HashSet<String> numbers = new HashSet<String>();
		for (int i = 0; i < orders.length(); i++) {
			numbers.add(orders.getJSONObject(i).getString("ORDER_NUM"));
		}
		// Five orders with five distinct numbers: at two to a page that is pages of 2, 2 and 1,
		// with none lost or repeated.
		assertEquals(orders.length(), 5);
		assertEquals(numbers.size(), 5);
		// The query result printed by MainFile starts with the object that has this internal
		// number.
		assertTrue(printed.toString().contains("The query result.....{\"INTERNAL_NUMBER\":\"000004082792\""), printed.toString());
		// queryJSON reads test2.json and searches it at every depth; no object holds this number,
		// so the result is null.
		assertNull(new JSONServer().queryJSON("test2?INTERNAL_NUMBER=000000000000"));
	}

	/**
	 * Priority 1 runs this after the default-priority tests, so the export has already run when
	 * the records are created.
	 */
	@Test(priority = 1)
	public void createdRecordsAreFoundAndFetchedByOrderNumber() throws Exception {
		SAPDataConnector connector = new SAPDataConnector();
		JSONObject values = new JSONObject("{\"orders\":[{\"ORDER_NUM\":\"5000001\",\"SHORT_TEXT\":\"Paint tank\"},"
				+ "{\"ORDER_NUM\":\"5000002\",\"SHORT_TEXT\":\"Weld frame\"}]}");
		JSONObject template = new JSONObject("{\"ORDER_NUM\":\"\",\"SHORT_TEXT\":\"\",\"PLANT\":\"1000\"}");
		// Each entry of the orders array fills the template's empty fields, while PLANT keeps its
		// value. The result has one line per record, numbered from 1 in input order, naming the
		// key field and its value.
		assertEquals(connector.CreateNPostData(values, template, "EAM_DOB_WORK_ORDER", "EAM_DOB_WORK_ORDER", "ORDER_NUM"),
				Arrays.asList("1) Data with ORDER_NUM...5000001......created", "2) Data with ORDER_NUM...5000002......created"));
		// Fetching by order number must give exactly one order, the second one created.
		JSONArray fetched = connector.connec2fetchresp("5000002").getJSONObject("entry").getJSONArray("EAM_DOB_WORK_ORDER");
		assertEquals(fetched.length(), 1);
		assertEquals(fetched.getJSONObject(0).getString("SHORT_TEXT"), "Weld frame");
	}

	@Test
	public void wrongPasswordEndsAfterFiveAttempts() throws Exception {
		try {
			// getSessionKey gives up after five refused attempts and throws with this message;
			// fail runs only if it returns.
			new SAPDataConnector().getSessionKey("tester", "wrong", "http://127.0.0.1:35099/v1/");
			fail("a wrong password logged on");
		} catch (Exception refused) {
			assertEquals(refused.getMessage(), "Session Key is not generated even after 5 attempts.");
		}
	}
}
