package com.rendatec.imobs.core.data.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.rendatec.imobs.core.IMobiSaveResult;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The image queue's file upload (multipart to the upload URL) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {

	private StubServer server;
	private FileUploader uploader;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
		uploader = new FileUploader("http://localhost:" + server.getPort() + "/imobiwsv2/imobiUpload.aspx", "imap",
				ApplicationProvider.getApplicationContext());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void queuedFileIsStoredWithItsDescription() throws Exception {
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i;
		File file = File.createTempFile("scan", ".pdf");
		Files.write(file.toPath(), content);

		IMobiSaveResult result = uploader.Send_Now(new FileInputStream(file), "scan.pdf", "1",
				"{\"formid\":\"21\",\"fieldid\":\"2105\",\"instanceid\":\"4\",\"ext\":\"d\"}");

		assertTrue(result.isSuccess());
		assertNotNull(result.getDate());
		JsonObject record = server.getStore().all("files").get(0);
		assertEquals("2105", record.getAsJsonObject("data").get("fieldid").getAsString());
		assertEquals("1", record.get("uid").getAsString());
		Path stored = server.getStore().files().resolve(record.get("file").getAsString());
		assertArrayEquals(content, Files.readAllBytes(stored));
	}

	@Test
	public void emptyFileIsRefused() throws Exception {
		File file = File.createTempFile("empty", ".pdf");

		IMobiSaveResult result = uploader.Send_Now(new FileInputStream(file), "empty.pdf", "1", "{}");

		assertFalse(result.isSuccess());
		assertTrue(server.getStore().all("files").isEmpty());
	}
}
