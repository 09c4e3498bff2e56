package com.rendatec.imobs.core.data.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.rendatec.imobs.core.IMobiSaveResult;
import com.rendatec.imobs.core.IMobiSearchResult;
import com.rendatec.imobs.core.IMobiVersionResult;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.data.IM_AuthOtpReqResult;
import com.rendatec.imobs.core.data.IM_LoginResponse;
import com.rendatec.imobs.core.data.IM_RegisterResult;
import com.rendatec.imobs.core.data.IM_RequestSearch;
import com.rendatec.imobs.core.data.IM_Settings;
import com.rendatec.imobs.core.data.ws.util.IMobiWsObjectResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * JSONParser against the stand-in server. ServerJsonUrl is set to what IMobiClientWS.InilizeUrl
 * makes of a files/settings/hst.im naming the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONParserTest {

	private StubServer server;
	private JSONParser parser;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
		imobiClient.ServerJsonUrl = "http://localhost:" + server.getPort() + "/imobiwsv2/";
		imobiClient.Domain = "imap";
		imobiClient.setUserid("1");
		JSONParser.setAppContext(ApplicationProvider.getApplicationContext());
		parser = JSONParser.GetInstance(null);
	}

	@After
	public void stopServer() {
		JSONParser.setEnableEncription(false);
		server.stop();
	}

	private static IM_RequestSearch search(String fieldId, String type, String keyword) {
		IM_RequestSearch request = new IM_RequestSearch();
		request.setCommand(type.equals("dropdown") ? "dropdown" : "search");
		request.setFieldId(fieldId);
		request.setSearchType(type);
		request.setSearchKey("");
		request.setSearchValue("");
		request.setmKeyWord(keyword);
		return request;
	}

	private static int items(String lookupXml) {
		return lookupXml.split("<item ", -1).length - 1;
	}

	@Test
	public void userLoginGivesTheHomeScreenAndTheSettings() {
		IM_LoginResponse login = parser.JsonLoginByUserName("demo", "demo123");
		IM_LoginResponse refused = parser.JsonLoginByUserName("demo", "wrong");

		assertTrue(login.success);
		assertEquals(1, login.userid);
		assertTrue(login.defaultscreen.getSettings().contains("type=\"menu\""));
		assertTrue(login.defaultscreen.getSettings().contains("userid=\"1\""));
		boolean loginModule = false;
		for (IMobiWsObject item : login.settings)
			loginModule |= item.getType().equals("login") && item.getItemType() == 4;
		assertTrue(loginModule);
		assertFalse(refused.success);
		assertEquals("Invalid user name or password", refused.message);
	}

	@Test
	public void simLoginOfAnUnknownDeviceGetsTheRegisterScreen() {
		IM_LoginResponse login = parser.JsonLogin("", "8991000,~", "");

		assertTrue(login.defaultscreen.getSettings().contains("type=\"register\""));
		assertNotNull(login.response);
	}

	@Test
	public void registrationKeyFromTheSoapRegisterLogsTheDeviceIn() throws Exception {
		SoapObject request = new SoapObject("http://appservice.example", "RequestV3");
		request.addProperty("domain", "imap");
		request.addProperty("command", "register");
		request.addProperty("data", Base64.getEncoder().encodeToString(
				"<SystemInfo><imei>1,2</imei><simid>8991000,</simid><mobile>9876543210</mobile></SystemInfo>".getBytes(StandardCharsets.UTF_8)));
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new GZipHttpTransportSE(imobiClient.ServerJsonUrl + "imobiservice.asmx", 180000).call("http://appservice.example/RequestV3", envelope, null);
		String key = server.getStore().all("registrations").get(0).get("key").getAsString();

		JSONObject wrong = parser.JsonRegisterKey("<SystemInfo><rkey>x" + key + "</rkey><mobile>9876543210</mobile></SystemInfo>");
		JSONObject right = parser.JsonRegisterKey("<SystemInfo><rkey>" + key + "</rkey><mobile>9876543210</mobile></SystemInfo>");
		IM_LoginResponse simLogin = parser.JsonLogin("", "8991000,~", "");

		assertTrue(wrong.getString("settings").startsWith("<Error"));
		assertTrue(right.getString("settings").contains("mob=\"9876543210\""));
		assertEquals("10", right.getString("Screenid"));
		assertEquals(right.getString("userid"), String.valueOf(simLogin.userid));
		assertTrue(simLogin.defaultscreen.getSettings().contains("type=\"menu\""));
	}

	@Test
	public void mobileRegistrationNeedsAValidNumber() {
		IM_RegisterResult registered = parser.JsonRegister("<SystemInfo><imei>1</imei><mobile>9123456780</mobile></SystemInfo>");
		IM_RegisterResult refused = parser.JsonRegister("<SystemInfo><imei>1</imei><mobile>12</mobile></SystemInfo>");

		assertEquals(0, registered.getResult());
		assertEquals("9123456780", registered.getLoginResponse().mobile);
		assertTrue(registered.getLoginResponse().defaultscreen.getSettings().contains("type=\"menu\""));
		assertEquals(1, refused.getResult());
		assertNull(refused.getLoginResponse());
	}

	@Test
	public void settingsDownloadCarriesTheSystemSettings() {
		IMobiWsObject[] settings = parser.JsonSettings();

		String system = null;
		for (IMobiWsObject item : settings)
			if (item.getType().equals("settings") && item.getId().equals("202"))
				system = item.getSettings();
		IM_Settings parsed = parser.GetSystemSettingsFromJson(system);
		assertEquals("5", parsed.getRegisterScreen());
		assertEquals(20, parsed.getVersionCheckInterval());
	}

	@Test
	public void screenComesWithItsDropdownsAndAnUnknownScreenWithNothing() {
		IMobiWsObject screen = parser.JsonNavigate("20", "", "", null, null);
		NavigateArgs args = new NavigateArgs();
		args.setScreenid("99");
		args.setFieldid("");
		args.setFieldValue("");

		assertEquals("20", screen.getId());
		assertEquals(2, screen.getVersion());
		boolean areas = false;
		for (IMobiWsObject.DropDown dropDown : screen.getDropDowns())
			areas |= dropDown.getId().equals("2007") && dropDown.getSettings().contains("PARENTID=\"1\"");
		assertTrue(areas);
		assertNull(parser.JsonNavigate(args));
	}

	@Test
	public void lookupSearchFiltersByKeywordParentAndPage() throws Exception {
		IMobiSearchResult valves = parser.JsonSearch(search("2012", "lookup", "valve"));
		IM_RequestSearch areas = search("2007", "dropdown", "");
		areas.setSearchKey("PARENTID");
		areas.setSearchValue("1");
		IM_RequestSearch secondPage = search("3000", "pagelist", "");
		secondPage.setmPageIndex(1);
		IM_RequestSearch dbRest = search("2012", "dblookup", "");
		dbRest.setLastid(10);

		assertEquals(5, items(valves.getResult()));
		assertEquals(3, items(parser.JsonSearch(areas).getResult()));
		assertEquals(6, items(parser.JsonSearch(secondPage).getResult()));
		JSONObject rest = new JSONObject(parser.JsonSearch(dbRest).getResult());
		assertEquals(12, rest.getInt("count"));
		assertEquals(2, rest.getJSONArray("data").length());
		assertNull(parser.JsonSearch(search("4040", "lookup", "")));
	}

	@Test
	public void locationAndDataLookups() {
		IMobiSearchResult sites = parser.JsonLocationSearch(search("2006", "location", ""));
		IMobiWsObjectResponse page = parser.JsonDataLookup("2006", 0, false);
		parser.JsonDataLookupRef();

		assertTrue(sites.getResult().contains("lat=\"12.9716\""));
		assertTrue(sites.getmChildResult().contains("PARENTID"));
		assertEquals(3, page.getItemCount());
		assertTrue(page.getIMobiWsObject()[0].getSettings().startsWith("<list id=\"1\">"));
	}

	@Test
	public void submittedFormIsStoredAndFeedsItemDataReportAndChart() throws Exception {
		String form = "{\"mainform\":{\"formid\":20,\"inst\":\"5\",\"item\":\"0\",\"fields\":[{\"fieldid\":2001,\"value\":\"Asha\"},"
				+ "{\"fieldid\":2006,\"value\":\"2\"},{\"fieldid\":2008,\"value\":\"3\"}]},\"subforms\":[]}";

		IMobiSaveResult saved = parser.JsonSave(form);
		IMobiSaveResult refused = parser.JsonSave(form.replace("\"formid\":20", "\"formid\":99"));
		IMobiData item = parser.JsonGetData("20", "5");
		JSONObject report = parser.JsonReport(40, new String[0], "", "");
		JSONObject chart = new JSONObject(parser.JsonChart("bar", "20"));

		assertTrue(saved.isSuccess());
		assertNotNull(saved.getDate());
		assertFalse(refused.isSuccess());
		assertEquals(1, server.getStore().all("submissions").size());
		assertEquals(20, item.formid);
		assertEquals("Asha", item.fieldvalues.get(0).fieldvalues.get(0).getmFieldValue());
		assertTrue(report.getString("result").contains("<td>Asha</td><td>South depot</td><td>Poor</td>"));
		assertEquals(1, chart.getJSONArray("Dataset").getJSONObject(0).getJSONArray("YAxis").getJSONObject(0).getJSONArray("Data").getInt(1));
	}

	@Test
	public void imageIsSavedAsAFile() throws Exception {
		byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		JSONObject json = new JSONObject().put("formid", "21").put("fieldid", "2101").put("instanceid", "5").put("ext", "j")
				.put("image", Base64.getEncoder().encodeToString(image));

		IMobiSaveResult saved = parser.JsonSaveImage(json.toString());

		assertTrue(saved.isSuccess());
		JsonObject record = server.getStore().all("images").get(0);
		assertEquals(7, record.get("size").getAsInt());
		assertTrue(Files.exists(server.getStore().files().resolve(record.get("file").getAsString())));
	}

	@Test
	public void versionCarriesTheGeneralSettingsAndKnowsTheUser() {
		IMobiVersionResult version = parser.JsonVersion("", "0", "0");
		imobiClient.setUserid("77");
		IMobiVersionResult stranger = parser.JsonVersion("", "0", "0");

		assertTrue(version.isEnabled());
		assertEquals("Demo Inspector", version.getUsername());
		assertEquals(260, version.getMbuild());
		assertNotNull(version.getDate());
		assertEquals(1, version.getGenSettings().getServerTimeCheck());
		assertTrue(java.util.Arrays.asList(version.getScreenVersions()).contains("20:2"));
		assertFalse(stranger.isEnabled());
	}

	@Test
	public void twoFactorCodeIsVerified() throws Exception {
		IM_AuthOtpReqResult sent = parser.JsonAuth("{\"RequestType\":1,\"Auth_type\":1}");
		String code = server.getStore().all("otps").get(0).get("otp").getAsString();
		IM_AuthOtpReqResult wrong = parser.JsonAuth("{\"RequestType\":2,\"Auth_type\":1,\"Data\":" + ((Integer.parseInt(code) + 1) % 1000000) + "}");
		IM_AuthOtpReqResult right = parser.JsonAuth("{\"RequestType\":2,\"Auth_type\":1,\"Data\":" + Integer.parseInt(code) + "}");

		assertEquals(1, sent.getResult());
		assertEquals(0, wrong.getResult());
		assertEquals(1, right.getResult());
	}

	@Test
	public void passwordResetNeedsTheCodeSentToTheUser() throws Exception {
		JSONObject otp = parser.JsonResetPassword(new JSONObject().put("loginName", "demo").put("command", "OTP").put("option", "SMS").put("optionValue", "9000000001"));
		String code = server.getStore().all("resetotps").get(0).get("otp").getAsString();
		JSONObject wrong = parser.JsonResetPassword(new JSONObject().put("loginName", "demo").put("command", "RESET").put("option", "SMS")
				.put("optionValue", "9000000001").put("password", "new-pass").put("otp", "x"));
		JSONObject reset = parser.JsonResetPassword(new JSONObject().put("loginName", "demo").put("command", "RESET").put("option", "SMS")
				.put("optionValue", "9000000001").put("password", "new-pass").put("otp", code));

		assertEquals(1, otp.getInt("success"));
		assertEquals(0, wrong.getInt("success"));
		assertEquals(1, reset.getInt("success"));
		assertTrue(parser.JsonLoginByUserName("demo", "new-pass").success);
		assertFalse(parser.JsonLoginByUserName("demo", "demo123").success);
	}

	@Test
	public void deviceReportsAreKept() throws Exception {
		assertTrue(parser.JsonStatus("3.0", 260, 1, 12.9, 77.5, "20"));
		assertTrue(parser.JsonLogData("{\"Data\":[[1,\"tag\",\"E\",\"message\",\"2024-01-01 10:00:00\",1704103200000]]}").isSuccess());
		assertTrue(parser.JsonUsageLogData("{\"UsageData\":[]}").isSuccess());
		assertTrue(parser.JsonSaveGPSData("{\"Data\":[]}").isSuccess());
		assertTrue(parser.SaveTimeSpent(new JSONObject().put("TimeSpents", new JSONArray())).getBoolean("Success"));
		assertTrue(parser.JsonTrackInfo("{\"id\":\"1,2\",\"locations\":[]}").getBoolean("Success"));
		assertTrue(parser.JsonSaveGCMKey("fcm-token"));
		JSONObject map = new JSONObject(parser.JsonGmap(new JSONObject().put("mapid", 1).put("fieldid", "2006").put("lat", 12.97).put("lng", 77.59)));

		assertEquals(1, server.getStore().all("status").size());
		assertEquals("20", server.getStore().all("status").get(0).get("screen").getAsString());
		assertEquals(3, map.getJSONArray("markers").length());
	}

	@Test
	public void encryptionRoundTrip() throws Exception {
		String text = "{\"username\":\"demo\",\"password\":\"demo123\"}";

		assertEquals(text, StubServer.crypt(Cipher.DECRYPT_MODE, JSONParser.Encrypt(text)));
		assertEquals(text, JSONParser.Decrypt(StubServer.crypt(Cipher.ENCRYPT_MODE, text)));
		JSONParser.setEnableEncription(true);
		assertTrue(parser.JsonLoginByUserName("demo", "demo123").success);
		assertEquals(4, items(parser.JsonSearch(search("2006", "lookup", "")).getResult()));
	}
}
