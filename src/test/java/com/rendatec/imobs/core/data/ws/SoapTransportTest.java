package com.rendatec.imobs.core.data.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The app's SOAP calls (built the way IMobiClientWS builds them) through GZipHttpTransportSE and
 * the ksoap2 stand-in, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoapTransportTest {

	private static final String NS = "http://appservice.example";
	private StubServer server;
	private String url;

	@Before
	public void startServer() throws IOException {
		server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
		url = "http://localhost:" + server.getPort() + "/imobiwsv2/imobiservice.asmx";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SoapSerializationEnvelope call(String method, boolean dotNet, String... params) throws Exception {
		SoapObject request = new SoapObject(NS, method);
		for (int i = 0; i < params.length; i += 2) {
			PropertyInfo pi = new PropertyInfo();
			pi.setName(params[i]);
			pi.setValue(params[i + 1]);
			pi.setType(String.class);
			request.addProperty(pi);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = dotNet;
		envelope.setOutputSoapObject(request);
		GZipHttpTransportSE transport = new GZipHttpTransportSE(url, 180000);
		transport.gzip = true;
		transport.call(NS + "/" + method, envelope, null);
		return envelope;
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String unb64(Object value) {
		return new String(Base64.getDecoder().decode(value.toString()), StandardCharsets.UTF_8);
	}

	private SoapObject requestV3(String command, String data) throws Exception {
		return (SoapObject) call("RequestV3", true, "domain", "imap", "command", command, "data", b64(data)).getResponse();
	}

	@Test
	public void requestV3NavigateReturnsTheScreenItem() throws Exception {
		SoapObject item = requestV3("navigate", "<navigate><imei>1,2</imei><screen>20</screen><uid>1</uid></navigate>");

		assertEquals("20", item.getProperty("id").toString());
		assertEquals("screen", item.getProperty("type").toString());
		assertTrue(unb64(item.getProperty("settings")).contains("<Form id=\"20\""));
	}

	@Test
	public void registerSendsAKeyAndSaveexAcceptsOnlyForms() throws Exception {
		String registered = unb64(requestV3("register", "<SystemInfo><imei>1,2</imei><simid>89,</simid><mobile>9876543210</mobile></SystemInfo>").getProperty("settings"));
		String refused = unb64(requestV3("register", "<SystemInfo><imei>1,2</imei><mobile>12</mobile></SystemInfo>").getProperty("settings"));
		String saved = unb64(requestV3("saveex", "<navigate><imei>1</imei><uid>1</uid><save formid=\"20\"><field id=\"2001\" formid =\"20\">Asha</field></save></navigate>").getProperty("settings"));
		String empty = unb64(requestV3("saveex", "<navigate><imei>1</imei><uid>1</uid></navigate>").getProperty("settings"));

		assertTrue(registered.startsWith("<Success>"));
		assertEquals(6, server.getStore().all("registrations").get(0).get("key").getAsString().length());
		assertTrue(refused.startsWith("<Error>"));
		assertTrue(saved.contains("<Success>1</Success>"));
		assertTrue(empty.contains("<message>"));
		assertEquals(1, server.getStore().all("saveex").size());
	}

	@Test
	public void reportIsComputedFromSubmittedForms() throws Exception {
		String report = "<request><imei>1</imei><formid>40</formid><args></args><uid>1</uid></request>";
		String before = unb64(requestV3("REPORT", report).getProperty("settings"));
		HttpURLConnection save = (HttpURLConnection) new URL(url.replace("imobiservice.asmx", "save")).openConnection();
		save.setDoOutput(true);
		try (OutputStream os = save.getOutputStream()) {
			os.write("{\"uid\":\"1\",\"data\":{\"mainform\":{\"formid\":20,\"fields\":[{\"fieldid\":2001,\"value\":\"Asha\"},{\"fieldid\":2006,\"value\":\"3\"}]}}}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, save.getResponseCode());
		String after = unb64(requestV3("REPORT", report).getProperty("settings"));

		assertTrue(before.contains("0 submission(s)"));
		assertTrue(after.contains("<td>Asha</td><td>River pump house</td>"));
		assertTrue(after.contains("1 submission(s)"));
	}

	@Test
	public void applicationSettingsListEveryItemChangedSinceTheLastUpdate() throws Exception {
		Object all = call("GetApplicationSettingsV2", true, "domain", "imap",
				"data", b64("<navigate><imei>1</imei><lastupdate></lastupdate><uid>1</uid></navigate>")).getResponse();
		Object none = call("GetApplicationSettingsV2", true, "domain", "imap",
				"data", b64("<navigate><imei>1</imei><lastupdate>01/01/2999 00:00:00</lastupdate><uid>1</uid></navigate>")).getResponse();

		SoapObject list = (SoapObject) all;
		assertEquals(9, list.getPropertyCount());
		SoapObject login = null;
		for (int i = 0; i < list.getPropertyCount(); i++)
			if (((SoapObject) list.getProperty(i)).getProperty("type").toString().equals("login"))
				login = (SoapObject) list.getProperty(i);
		assertNotNull(login);
		assertTrue(unb64(login.getProperty("settings")).contains("id=\"200001\""));
		// an empty result element reads as ksoap2's empty anyType object
		assertEquals(0, ((SoapObject) none).getPropertyCount());
	}

	@Test
	public void requestSettingsWithoutDotNetStillFindsItsParameters() throws Exception {
		Object reply = call("RequestSettings", false, "domain", "imap",
				"data", b64("<navigate><imei>1</imei><id>202</id><type>settings</type><uid>1</uid></navigate>")).getResponse();

		SoapObject item = (SoapObject) ((SoapObject) reply).getProperty(0);
		assertTrue(unb64(item.getProperty("settings")).contains("versionCheckInterval"));
	}

	@Test
	public void unknownMethodIsASoapFault() throws Exception {
		try {
			call("NoSuchMethod", true, "domain", "imap").getResponse();
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("Unknown method"));
		}
	}
}
