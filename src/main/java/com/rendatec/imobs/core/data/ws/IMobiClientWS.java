/*
 * Talks to the backend's SOAP service on behalf of an imobiClient. Each public method builds a
 * request, sends it through GZipHttpTransportSE to the inherited URL, and turns the reply into
 * IMobiWsObject values, a string or an IMobiWsObjectResponse. Most calls wrap the GetImieNo value
 * and the user id in a small XML payload, Base64-encode it, and send it with Domain as the data
 * property. The settings calls hand the screens they get back to CacheManager.SaveScreens.
 * Connection failures and timeouts set the online flag to false, a SOAP call that gets through
 * sets it true, and InilizeUrl fills in URL and the related addresses that the calls read.
 */
package com.rendatec.imobs.core.data.ws;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.ws.util.IMobiWsObjectResponse;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * URL, Domain, UseGzip, UseJson and context, used below, are inherited from imobiClient.
 */
public class IMobiClientWS extends imobiClient {

    /**
     * Being protected, the constructor can only be called by subclasses or by code in this
     * package.
     */
    protected IMobiClientWS(Context context) {
        super(context);
    }

    @Override
    public void GetAppSettings(Context context, boolean isForce) {

        try {
            // The cache supplies the last-update value for the payload and then receives the
            // parsed screens.
            CacheManager cm = CacheManager.GetInstance(context);
            cm.NeedtoUpdate();

            String method = "GetApplicationSettingsV2";

            SoapObject request = new SoapObject("http://appservice.example", method);

            SystemInfo sysInfo = SystemInfo.GetInstance(context);

            // The payload holds the GetImieNo value, the cache's last-update value and the user
            // id, and it is Base64-encoded before it is sent.
            String keyparameter = "<navigate><imei>" + sysInfo.GetImieNo() + "</imei>" +
                    "<lastupdate>" + cm.getMlastupdate() + "</lastupdate>" +
                    "<uid>" + imobiClient.getUserid() + "</uid></navigate>";

            request.addProperty("domain", imobiClient.Domain);


            // getBytes uses the platform default charset, which is UTF-8 on Android, so any
            // non-ASCII values reach Base64 as UTF-8 bytes.
            byte[] encodeByte = keyparameter.getBytes();

            String encodedUrl = Base64.encodeBytes(encodeByte);

            request.addProperty("data", encodedUrl);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the .NET-style encoding that the asmx service reads. The
            // flag takes effect when call serializes the envelope.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String actionName = "http://appservice.example/" + method;

            // 180000 is passed as the transport timeout. When the timeout expires it surfaces as
            // SocketTimeoutException, which marks the client offline.
            GZipHttpTransportSE androidHttpTransport = new GZipHttpTransportSE(URL, 180000);

            androidHttpTransport.gzip = UseGzip;

            androidHttpTransport.call(actionName, envelope, null);


            // A null response skips caching but still reaches SaveLastUpdate and sets the online
            // flag.
            if (envelope.getResponse() != null) {
                SoapObject responce = (SoapObject) envelope.getResponse();
                Vector<SoapObject> r = new Vector<SoapObject>();
                // Each child of the response is cast to SoapObject. A primitive child throws
                // ClassCastException, which the generic catch only logs, so the last-update value
                // and the online status stay unchanged.
                for (int i = 0; i < responce.getPropertyCount(); i++) {
                    SoapObject a = (SoapObject) responce.getProperty(i);
                    r.add(a);
                }


                IMobiWsObject wsObject[] = parseSoapObjects(r);
                cm.SaveScreens(wsObject);
            }
            // This line runs only after a reply arrives without an exception, so a failed call
            // keeps the old last-update value for the next attempt.
            cm.SaveLastUpdate();
            SetOnlineStatus(true);

        } catch (ConnectException cex) {
            SetOnlineStatus(false);
        } catch (SocketTimeoutException ex) {
            SetOnlineStatus(false);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    @Override
    public String GetGmapData(Context context, int mapid, String fieldid, String fieldValue, JSONArray search) {
        SystemInfo sysInfo = SystemInfo.GetInstance(context);
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("mapid", mapid);
            json.put("fieldid", fieldid);
            json.put("fieldValue", fieldValue);
            json.put("lat", getLatitude());
            json.put("lng", getLongitude());

            // When search is null the search key is left out entirely rather than sent as null.
            if (search != null)
                json.put("search", search);

            JSONParser jparser = JSONParser.GetInstance(context);
            result = jparser.JsonGmap(json);
        } catch (Exception ex) {
            Logger.Log(ex);
        }
        return result;
    }

    @Override
    public IMobiWsObject[] GetImobiSettings(boolean isForce) {
        IMobiWsObject result[] = null;
        try {

            CacheManager cm = CacheManager.GetInstance(context);
            if (UseJson) {
                JSONParser jparser = JSONParser.GetInstance(context);
                result = jparser.JsonSettings();
            } else {

                String method = "GetimobiSettings";

                SoapObject request = new SoapObject("http://appservice.example", method);

                SystemInfo sysInfo = SystemInfo.GetInstance(context);

                // Unlike GetAppSettings and GetSettings, this payload is passed as plain XML text
                // without Base64 encoding.
                String keyparameter = "<navigate><imei>" + sysInfo.GetImieNo() + "</imei>" + "<uid>" + imobiClient.getUserid() + "</uid></navigate>";

                PropertyInfo pi = new PropertyInfo();
                pi.setName("domain");
                pi.setValue(Domain);
                pi.setType(String.class);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setName("data");

                pi.setValue(keyparameter);
                pi.setType(String.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                String actionName = "http://appservice.example/" + method;

                GZipHttpTransportSE androidHttpTransport = new GZipHttpTransportSE(URL, 180000);
                androidHttpTransport.gzip = UseGzip;

                androidHttpTransport.call(actionName, envelope, null);

                // A null response makes getPropertyCount throw. The generic catch logs it and
                // result stays null.
                SoapObject responce = (SoapObject) envelope.getResponse();
                Vector<SoapObject> r = new Vector<SoapObject>();
                for (int i = 0; i < responce.getPropertyCount(); i++) {
                    SoapObject a = (SoapObject) responce.getProperty(i);
                    r.add(a);
                }
                result = parseSoapObjects(r);

            }
            // Both branches reach this line, so a JSON result is cached the same way as a SOAP
            // one.
            cm.SaveScreens(result);
            SetOnlineStatus(true);

        } catch (ConnectException cex) {
            SetOnlineStatus(false);
        } catch (SocketTimeoutException ex) {
            SetOnlineStatus(false);
        } catch (Exception e) {
            Logger.Log(e);
        }

        return result;
    }


    @Override
    public String GetReport(Context context, String formid, String args) {
        String res = "";
        SystemInfo sysInfo = SystemInfo.GetInstance(context);
        String keyparameter = "<request><imei>" + sysInfo.GetImieNo() + "</imei><formid>" + formid + "</formid><args>" + args + "</args>" + "<uid>" + imobiClient.getUserid() + "</uid></request>";

        try {
            IMobiWsObject re = Request("REPORT", keyparameter);
            res = re.getSettings();
        } catch (Exception e) {
            Logger.Log(e);
        }
        return res;

    }

    @Override
    public void GetSettings(String method, String id) {

        try {
            CacheManager cm = CacheManager.GetInstance(context);

            String methodname = "RequestSettings";
            SoapObject request = new SoapObject("http://appservice.example", methodname);

            SystemInfo sysInfo = SystemInfo.GetInstance(context);

            String keyparameter = "<navigate><imei>" + sysInfo.GetImieNo() + "</imei>" +
                    "<id>" + id + "</id>" +
                    "<type>" + method + "</type>" +
                    "<uid>" + imobiClient.getUserid() + "</uid></navigate>";

            byte[] encodeByte = keyparameter.getBytes();

            String encodedUrl = Base64.encodeBytes(encodeByte);


            PropertyInfo pi = new PropertyInfo();
            pi.setName("domain");
            pi.setValue(Domain);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("data");
            pi.setValue(encodedUrl);
            pi.setType(String.class);
            request.addProperty(pi);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            // Setting dotNet after setOutputSoapObject works because the envelope is only
            // serialized during call.
            envelope.dotNet = true;
            String actionName = "http://appservice.example/" + methodname;
            GZipHttpTransportSE androidHttpTransport = new GZipHttpTransportSE(URL, 180000);
            androidHttpTransport.gzip = UseGzip;
            androidHttpTransport.call(actionName, envelope, null);

            SoapObject responce = (SoapObject) envelope.getResponse();
            Vector<SoapObject> r = new Vector<SoapObject>();
            for (int i = 0; i < responce.getPropertyCount(); i++) {
                SoapObject a = (SoapObject) responce.getProperty(i);
                r.add(a);
            }

            IMobiWsObject wsObject[] = parseSoapObjects(r);
            cm.SaveScreens(wsObject);

            SetOnlineStatus(true);

        } catch (ConnectException cex) {
            SetOnlineStatus(false);
        } catch (SocketTimeoutException ex) {
            SetOnlineStatus(false);
        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * Derives every service address from one server root. With a host file, the root is http
     * followed by the file's content and the endpoint path is fixed. Otherwise the root is
     * Serverprotocol plus Serverdomain, and ServerEndPoint supplies the path. For example, with
     * endpoint /e, UploadUrl is the root followed by /e/imobiUpload.aspx and ServerJsonUrl is the
     * root followed by /e/.
     */
    @Override
    public void InilizeUrl() {
        // A host file overrides the domain taken from the manifest meta-data
        String filehost = FileManager.ReadHostFile(context);

        // Any non-empty host file content takes precedence. On this branch ServerEndPoint is not
        // used and the scheme is always plain http.
        if (filehost.length() > 0) {

            imobiClient.Serverdomain = filehost;

            imobiClient.ServerURL = "http://" + imobiClient.Serverdomain;

            imobiClient.URL = imobiClient.ServerURL + "/imobiwsv2/imobiservice.asmx";
            imobiClient.UploadUrl = imobiClient.ServerURL + "/imobiwsv2/imobiUpload.aspx";
            imobiClient.ImageUrl = imobiClient.ServerURL + "/imobiwsv2";

            imobiClient.ServerJsonUrl = imobiClient.ServerURL + "/imobiwsv2/";

        } else {

            // Manifest meta-data is read only when no domain is set yet. A domain assigned
            // earlier, including one from a previous host file, therefore survives later calls.
            if (imobiClient.Serverdomain.length() == 0) {
                ApplicationInfo appInfo = null;
                try {
                    appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    imobiClient.Serverdomain = appInfo.metaData.getString("Serverdomain");
                    imobiClient.ServerEndPoint = appInfo.metaData.getString("ServerEndPoint");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

            imobiClient.ServerURL = imobiClient.Serverprotocol + "://" + imobiClient.Serverdomain;

            imobiClient.URL = imobiClient.ServerURL + imobiClient.ServerEndPoint;
            imobiClient.UploadUrl = imobiClient.ServerURL + imobiClient.ServerEndPoint + "/imobiUpload.aspx";
            imobiClient.ImageUrl = imobiClient.ServerURL + imobiClient.ServerEndPoint;

            imobiClient.ServerJsonUrl = imobiClient.ServerURL + imobiClient.ServerEndPoint + "/";

        }

    }

    @Override
    public IMobiWsObject Request(String command, String parameter) {


        IMobiWsObject result = null;
        try {
            byte[] encodeByte = parameter.getBytes();
            String encodedUrl = Base64.encodeBytes(encodeByte);

            SoapObject request = new SoapObject("http://appservice.example", "RequestV3");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("domain");
            pi.setValue(Domain);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("command");
            pi.setValue(command);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("data");

            pi.setValue(encodedUrl);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String actionName = "http://appservice.example/RequestV3";

            GZipHttpTransportSE androidHttpTransport = new GZipHttpTransportSE(URL, 180000);
            // With debug set, ksoap2 keeps the raw request and response dumps on the transport.
            androidHttpTransport.debug = true;
            androidHttpTransport.gzip = UseGzip;

            androidHttpTransport.call(actionName, envelope, null);

            SoapObject responce = (SoapObject) envelope.getResponse();

            result = parseSoapObject(responce);
            SetOnlineStatus(true);

        } catch (ConnectException cex) {
            SetOnlineStatus(false);

        } catch (SocketTimeoutException ex) {
            SetOnlineStatus(false);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }

    @Override
    public IMobiWsObjectResponse RequestV4(String command, String parameter) {

        IMobiWsObjectResponse result = null;
        try {

            byte[] encodeByte = parameter.getBytes();
            String encodedUrl = Base64.encodeBytes(encodeByte);

            SoapObject request = new SoapObject("http://appservice.example", "RequestV4");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("domain");
            pi.setValue(Domain);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("command");
            pi.setValue(command);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("data");

            pi.setValue(encodedUrl);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String actionName = "http://appservice.example/RequestV4";

            GZipHttpTransportSE androidHttpTransport = new GZipHttpTransportSE(URL, 180000);
            androidHttpTransport.gzip = UseGzip;


            androidHttpTransport.call(actionName, envelope, null);

            SoapObject responce = (SoapObject) envelope.getResponse();

            result = parseResponse(responce);
            SetOnlineStatus(true);

        } catch (ConnectException cex) {

            SetOnlineStatus(false);

        } catch (SocketTimeoutException ex) {

            SetOnlineStatus(false);

        } catch (Exception e) {
            Logger.Log(e);
        }

        return result;
    }

    @Override
    public String Save(String formid, String itemId, String[] fields, String[] values) {
        String res = "";
        try {

            SoapObject request = new SoapObject("http://appservice.example", "Save");
            PropertyInfo pi = new PropertyInfo();
            pi.setName("domain");
            pi.setValue(Domain);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("formid");
            pi.setValue(formid);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("data");

            pi.setValue(itemId);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("fields");
            pi.setValue(fields);
            pi.setType(String.class);
            request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("fieldValues");
            pi.setValue(values);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String actionName = "http://appservice.example/Save";

            GZipHttpTransportSE androidHttpTransport = new GZipHttpTransportSE(URL, 180000);
            androidHttpTransport.gzip = UseGzip;

            androidHttpTransport.call(actionName, envelope, null);
            // A reply that is not a primitive makes this cast throw. The generic catch then
            // returns the Save: error text.
            SoapPrimitive responce = (SoapPrimitive) envelope.getResponse();

            res = responce.toString();
            SetOnlineStatus(true);
        } catch (ConnectException cex) {
            SetOnlineStatus(false);
        } catch (SocketTimeoutException ex) {
            SetOnlineStatus(false);
        } catch (Exception e) {
            Logger.Log(e);
            res = "Save:" + e.getMessage();
        }

        return res;

    }

    /**
     * Converts a RequestV4 reply into an IMobiWsObjectResponse. Itemid, Index and ItemCount are
     * read as text. Index and ItemCount must parse as int, or NumberFormatException propagates to
     * the caller.
     */
    protected IMobiWsObjectResponse parseResponse(SoapObject object) {

        IMobiWsObjectResponse item = new IMobiWsObjectResponse();


        item.setItemid(object.getProperty("Itemid").toString());
        item.setIndex(Integer.parseInt(object.getProperty("Index").toString()));
        item.setItemCount(Integer.parseInt(object.getProperty("ItemCount").toString()));

        // WsObjects is optional. When it is absent, this method never sets the object array on the
        // item.
        if (object.hasProperty("WsObjects")) {
            SoapObject obj = (SoapObject) object.getProperty("WsObjects");
            Vector<SoapObject> r = new Vector<SoapObject>();
            for (int i = 0; i < obj.getPropertyCount(); i++) {
                SoapObject a = (SoapObject) obj.getProperty(i);
                r.add(a);
            }
            IMobiWsObject res[] = parseSoapObjects(r);
            item.setIMobiWsObject(res);
        }
        return item;

    }
}
