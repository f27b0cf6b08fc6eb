/*
 * Runs peldanex.AppCredentials in a JVM of its own against a CloudServer that serves HTTPS with a
 * key pair made by keytool in startCloud, with host names resolved through stubs/hosts. startCloud
 * must finish before any test, since run and the readiness test need keyStore and cloud. stopCloud
 * stops whichever server cloud holds last, and the readiness test replaces that server while it
 * runs. Each test builds a fresh working folder, runs the program through Subprocess.java, and
 * then checks the trailing exit code, the printed messages or app.properties.
 */
package peldanex;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import stubserver.CloudServer;
import test.Subprocess;

/**
 * AppCredentials as a user runs it, in a JVM of its own, against the cloud stand-in on
 * 127.0.0.1:443 (names from stubs/hosts, TLS from a key store made here with keytool).
 */
public class AppCredentialsTest {
	/**
	 * The build must set basedir; without it the concatenation yields a path starting with
	 * "null/stubs/".
	 */
	static String stubs = System.getProperty("basedir") + "/stubs/";
	File keyStore;
	CloudServer cloud;

	@BeforeClass
	public void startCloud() throws Exception {
		// The temporary directory is new for each class run and does not yet hold the key store
		// file; keytool creates it.
		keyStore = new File(Files.createTempDirectory("tls").toFile(), "cloud.p12");
		// The subject alternative names are wildcards for the base domain and its workspace and
		// messaging subdomains, so the child JVM's host name check accepts every such host that
		// the hosts file maps. The certificate is valid for two days.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
				"-keyalg", "RSA", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit",
				"-dname", "CN=testenv.example",
				"-ext", "SAN=dns:*.testenv.example,dns:*.workspace.testenv.example,dns:*.messaging.testenv.example").start();
		// A nonzero keytool exit fails this setup before any server starts, and TestNG then skips
		// the class's tests.
		assertEquals(keytool.waitFor(), 0);
		cloud = new CloudServer(stubs + "cloud-apps.json", keyStore.getPath(), "changeit");
		cloud.start();
	}

	/**
	 * alwaysRun makes the server stop even after failures; by then cloud may hold the server that
	 * the readiness test started in place of the first one.
	 */
	@AfterClass(alwaysRun = true)
	public void stopCloud() {
		cloud.stop();
	}

	/**
	 * A working folder, below a folder of its own, holding app.properties and, when asked,
	 * on-cloud.properties.
	 */
	private File workingFolder(boolean withOnCloudProperties) throws Exception {
		// The folder is a "work" child of a fresh temporary directory, so the first test can check
		// afterwards that both levels still exist.
		File folder = new File(Files.createTempDirectory("user").toFile(), "work");
		folder.mkdir();
		// The file starts with one unrelated key, so tests can check that it survives the write,
		// or, without on-cloud.properties, that the file stays exactly as written here.
		Files.write(new File(folder, "app.properties").toPath(), "Other=kept\n".getBytes());
		if (withOnCloudProperties) {
			// Files.copy fails if the target exists; the folder is always fresh here, so it never
			// does.
			Files.copy(Paths.get(System.getProperty("basedir"), "on-cloud.properties"), new File(folder, "on-cloud.properties").toPath());
		}
		return folder;
	}

	/**
	 * jdk.net.hosts.file makes the child resolve host names from the stubs file instead of DNS,
	 * and the trust store makes it accept the generated certificate. The remaining arguments go to
	 * AppCredentials in order: user, password, environment name, app name, a further name, and the
	 * properties file, which is resolved against the working folder. A null PATH keeps this run's
	 * PATH.
	 */
	private String run(File folder, String password, String app) throws Exception {
		return Subprocess.java(folder, null, "-Djdk.net.hosts.file=" + stubs + "hosts", "-Djavax.net.ssl.trustStore=" + keyStore,
				"-Djavax.net.ssl.trustStorePassword=changeit", "peldanex.AppCredentials", "tester@example.com", password, "myenv",
				app, "acme", "app.properties");
	}

	@Test
	public void writesTheAppsValuesAndKeepsTheOtherKeys() throws Exception {
		File folder = workingFolder(true);
		String output = run(folder, "Secret123", "FieldApp");
		// Subprocess.java appends "exit code N", so endsWith checks the child's exit status; the
		// whole output becomes the failure message.
		assertTrue(output.endsWith("exit code 0"), output);
		Properties written = new Properties();
		written.load(new FileInputStream(new File(folder, "app.properties")));
		assertEquals(written.getProperty("AppKey"), "k-field-3a8e");
		assertEquals(written.getProperty("AppSecret"), "s-field-52d1");
		assertEquals(written.getProperty("SyncAppVersion"), "2.0.1");
		// The service URL's host starts with the environment name given on the command line.
		assertEquals(written.getProperty("AppConfigServiceURL"), "https://myenv.testenv.example/appconfig");
		assertEquals(written.getProperty("Other"), "kept");
		assertTrue(folder.getParentFile().isDirectory() && folder.isDirectory());
		// A successful run creates no code zip folder in the working folder.
		assertFalse(new File(folder, "MFSyncClientCodeZips").exists());
	}

	@Test
	public void refusedSignInAndUnknownAppEndTheRun() throws Exception {
		// Each run gets its own fresh folder; a refused sign-in and an unknown app must each print
		// their message and end with exit code 1.
		String output = run(workingFolder(true), "wrong", "FieldApp");
		assertTrue(output.contains("Incorrect credentials") && output.endsWith("exit code 1"), output);
		output = run(workingFolder(true), "Secret123", "NoSuchApp");
		assertTrue(output.contains("not found in the workspace") && output.endsWith("exit code 1"), output);
	}

	/** The readiness wait alone, in a JVM of its own, for environment myenv. */
	public static void main(String[] args) {
		// The environment name is set the way AppCredentials sets it, before the wait runs.
		AppCredentials.EnvironmentName = "myenv";
		CommonUtils.waitForServerReadiness();
	}

	/**
	 * The shared server is stopped and a replacement is scheduled three seconds later, while the
	 * child JVM starts at once. The child's first checks therefore find no server, and the test
	 * passes only if the wait keeps polling until the replacement answers.
	 */
	@Test
	public void readinessWaitGoesOnWhileTheCloudIsStillStarting() throws Exception {
		cloud.stop();
		ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
		ScheduledFuture<CloudServer> started = later.schedule(() -> {
			CloudServer server = new CloudServer(stubs + "cloud-apps.json", keyStore.getPath(), "changeit");
			server.start();
			return server;
		}, 3, TimeUnit.SECONDS);
		// No properties files are needed, and the main class is this test class, which runs only
		// the readiness wait.
		String output = Subprocess.java(workingFolder(false), null, "-Djdk.net.hosts.file=" + stubs + "hosts",
				"-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=changeit", AppCredentialsTest.class.getName());
		// get blocks until the replacement has started, even if the child ended earlier; storing
		// it in cloud lets stopCloud stop it.
		cloud = started.get();
		later.shutdown();
		assertTrue(output.contains("Server is now ready") && output.contains("Sync console is now ready"), output);
	}

	@Test
	public void missingValuesLeaveThePropertiesFileAsItWas() throws Exception {
		File folder = workingFolder(false);
		// The run's output is ignored; only the file content matters.
		run(folder, "Secret123", "FieldApp");
		// Without on-cloud.properties, app.properties must still hold exactly the bytes that
		// workingFolder wrote.
		assertEquals(new String(Files.readAllBytes(new File(folder, "app.properties").toPath())), "Other=kept\n");
	}
}
