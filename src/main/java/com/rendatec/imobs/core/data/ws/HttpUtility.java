package com.rendatec.imobs.core.data.ws;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Opens the HTTPS requests of the location API; the caller reads the reply from the connection.
 */
public class HttpUtility {

	public static HttpsURLConnection SendGETRequest(String url) throws IOException {
		HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);
		return urlConnection;
	}

	public static HttpsURLConnection SendPOSTRequest(String url, JSONObject jsonObj) throws IOException {
		HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setRequestProperty("Content-Type", "application/json");
		OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
		wr.write(jsonObj.toString());
		wr.flush();
		return urlConnection;
	}
}
