package com.rendatec.imobs.core.imsyncclient.ws;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The table sync's rounds (ServerJsonUrl + "sync") against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceHandlerTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void syncSendsTheRowsUntilTheyAreAcknowledged() throws Exception {
		WebServiceHandler handler = new WebServiceHandler(ApplicationProvider.getApplicationContext());
		String url = "http://localhost:" + server.getPort() + "/imobiwsv2/sync";
		JSONObject request = new JSONObject().put("userid", 1).put("domain", "imap");

		JSONObject first = new JSONObject(handler.GetSyncData(url, request));
		JSONArray rows = first.getJSONArray("data");
		// the client acknowledges two rows as synched (4) and one as failed (5)
		JSONArray acks = new JSONArray().put(new JSONArray().put(1).put(4)).put(new JSONArray().put(2).put(4)).put(new JSONArray().put(3).put(5));
		JSONObject done = new JSONObject(handler.GetSyncData(url, request.put("masterid", 1).put("data", acks)));

		assertEquals("imsync_sites", first.getString("tableName"));
		assertEquals(3, rows.length());
		assertEquals("North depot", rows.getJSONArray(0).getString(2));
		assertEquals(0, done.length()); // a row acknowledged as failed is not sent again either
	}
}
