/*
 * Sends an HTTP request on a new background thread and reports the outcome to a Callback, after an
 * optional push-notification step done on the caller's thread. For POST, a postData whose
 * FCMStatus is 0 makes newRequest serialize the notification body with Gson and pass it to
 * CommonUtils before any network work starts. The request itself is skipped entirely when
 * Constants reports an old version. Otherwise, GET parameters are URL-encoded into the query
 * string, or the JSON body is written for POST. The response text or error status is then
 * delivered through OnSuccess or OnError, and both are called on the worker thread.
 */
package com.rendatec.imobs.videoCall.Utils;

import android.util.Log;

import com.google.gson.Gson;
import com.sample.jitsi.model.NotificationBody;
import com.sample.jitsi.utils.CommonUtils;
import com.sample.jitsi.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtility {

    /**
     * These are the values for the method argument. Any other value leaves the request method at
     * the HttpURLConnection default and sends no body.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public static void newRequest(final String url, final int method, final HashMap<String, String> params,
                                  final JSONObject postData, NotificationBody body, final Callback callback) throws JSONException {
        if (method == METHOD_POST) {
            // getInt throws JSONException when FCMStatus is missing or not a number, and that
            // exception reaches the caller before any thread starts.
            if (postData != null&& postData.getInt("FCMStatus") == 0) {
                Log.i("@tag5", "\" METHOD_POST\" FCM VIA NATIVE METHOD "+postData.toString());
                CommonUtils.INSTANCE.send_FCM_Notification(new Gson().toJson(body));
            }else {
                Log.i("@tag5", "\" METHOD_POST\" FCM VIA SERVER "+postData);
            }
        }
        // The FCM step above has already run even when this check blocks the HTTP request.
        if (!Constants.INSTANCE.getOldVersionDetected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response;
                    String urlString = url;

                    try {
                        if (method == METHOD_GET && params != null) {
                            for (Map.Entry<String, String> param : params.entrySet()) {
                                String key = param.getKey();
                                String value = param.getValue();
                                key = URLEncoder.encode(key, "UTF-8");
                                value = URLEncoder.encode(value, "UTF-8");

                                // The first parameter is joined with ? unless the URL already has
                                // a query, and each later pair is added with &. For example, /api
                                // with a = "x y" becomes /api?a=x+y. HashMap iteration order
                                // decides the parameter order.
                                if (!urlString.contains("?"))
                                    urlString += "?" + key + "=" + value;
                                else
                                    urlString += "&" + key + "=" + value;
                            }
                        }

                        URL mUrl = new URL(urlString);
                        HttpURLConnection httpConnection = (HttpURLConnection) mUrl.openConnection();
                        httpConnection.setUseCaches(false);

                        httpConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        // The API key from Constants is sent as x-api-key on every request, GET
                        // included, along with a JSON content type.
                        httpConnection.setRequestProperty("x-api-key",  Constants.INSTANCE.getAuthKey());


                        if (method == METHOD_GET) {
                            httpConnection.setRequestMethod("GET");
                        } else if (method == METHOD_POST) {
                            httpConnection.setDoOutput(true);
                            httpConnection.setDoInput(true);
                            httpConnection.setRequestMethod("POST");
                        }
                        if (method == METHOD_POST &&  postData != null) {
                            OutputStreamWriter out = new OutputStreamWriter(
                                    httpConnection.getOutputStream());
                            out.write(postData.toString());
                            out.flush();
                        }
                        int status = httpConnection.getResponseCode();

                        if (status == HttpURLConnection.HTTP_OK ||
                                status == HttpURLConnection.HTTP_CREATED ||
                                status == HttpURLConnection.HTTP_ACCEPTED ||
                                status == HttpURLConnection.HTTP_NOT_AUTHORITATIVE &&
                                        callback != null) {

                            // readLine drops line terminators, so a multi-line body reaches
                            // OnSuccess as one joined string.
                            BufferedReader in = new BufferedReader(new InputStreamReader(
                                    httpConnection.getInputStream()));
                            try {
                                StringBuilder sb = new StringBuilder();
                                String line;

                                while ((line = in.readLine()) != null) {
                                    sb.append(line);
                                }
                                response = sb.toString();
                                if (callback != null)
                                    callback.OnSuccess(response);
                            } finally {
                                in.close();
                                httpConnection.disconnect();
                            }
                        } else {
                            if (callback != null)
                                callback.OnError(status, httpConnection.getResponseMessage());
                        }
                        httpConnection.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.OnError(500, e.getLocalizedMessage());

                    }
                }
            }).start();
        }
    }

    public interface Callback {
        public void OnSuccess(String response);
        public void OnError(int status_code, String error_message);
    }

}
