/*
 * Copies app settings into static fields of imobiClient, DatabaseHelper and RegisterActivity, and
 * runs a callback when the app build changes. Callers construct it with a context, then call an
 * Init overload and InitDB. OnInitilize must be set before InitDB for update work to run. The
 * values are static, so they are shared process-wide and the last call wins.
 */
package com.rendatec.imobs.core;

import android.content.Context;

import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBSubListLookup;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.ui.RegisterActivity;

public class InitAPP {

    private Context mContext;

    public InitAPP(Context context) {
        mContext = context;
    }


    /**
     * Deletes every sub-lookup entry; any exception is caught and dropped, so callers get no sign
     * of failure.
     */
    public void DeleteLookUp() {
        try {


            DBSubListLookup sublookuphelper = DBSubListLookup.GetInstance(mContext);
            sublookuphelper.DeleteAllSubLookup();

        } catch (Exception ex) {

        }
    }


    public void Init(String serverDomain,
                     String servicename,
                     String applicationname,
                     String Imagename, String gcm_sender_id,
                     String domain, String SSL_Name) {

        imobiClient.SSLName = SSL_Name;
        imobiClient.Domain = domain;
        imobiClient.GetDomain(mContext, domain);
        imobiClient.Serverdomain = serverDomain;
        imobiClient.ServerEndPoint = servicename;
        imobiClient.WSClient = 2;
        imobiClient.ApplicationName = applicationname;
        RegisterActivity.logoImage = Imagename;
        imobiClient.UseJson = true;
        imobiClient.UseGzip = true;
        imobiClient.mGCM_SENDER_ID = gcm_sender_id;
        String isdebug = FileManager.ReadFile(mContext, "debug");

        // A non-empty file named debug switches debug mode on; this code only ever sets it to
        // true, never back to false.
        if (isdebug.length() > 0) imobiClient.isdebug = true;

        imobiClient.ClearGPSData();
    }


    public void SetEnableGPSService(boolean enableGpsService) {
        imobiClient.mEnableGpsService = enableGpsService;
    }


    /**
     * Runs the seven-argument Init first and sets Serverprotocol afterwards, so the protocol given
     * here is the one that stays.
     */
    public void Init(String serverDomain,
                     String servicename,
                     String applicationname,
                     String Imagename, String gcm_sender_id,
                     String domain, String Serverprotocol, String SSL_Name) {
        Init(serverDomain, servicename,
                applicationname, Imagename,
                gcm_sender_id, domain, SSL_Name);
        imobiClient.Serverprotocol = Serverprotocol;
    }


    public void SetLocationResetInterval(int locationresetinterval) {
        imobiClient.LocationResetInterval = locationresetinterval;
    }

    public void SetMobileNumberlength(int mobileno_lenth) {
        imobiClient.MobileNoLength = mobileno_lenth;
    }


    public void SetEnableEncryption(boolean isenable) {
        JSONParser
                .setEnableEncription(isenable);
    }


    public void InitDB(String appVersion, int appVersionCode) {
        DatabaseHelper.APP_Version = appVersion;
        DatabaseHelper.APP_VersionCode = appVersionCode;
        // APP_Build is read only after SetBuild runs with the version values just assigned.
        DatabaseHelper.SetBuild();

        String apk_ver = FileManager.ReadFile(mContext, "ver");

        // When the stored "ver" text differs from the current build, OnUpdate runs if a listener
        // is set, and then the build is saved. If OnUpdate throws, the save is skipped and the
        // check repeats on the next call.
        if (!apk_ver.equals(DatabaseHelper.APP_Build)) {

            if (OnInitilize != null)
                OnInitilize.OnUpdate();

            FileManager.SaveFileToSD(mContext, "ver", DatabaseHelper.APP_Build);

        }

    }


    /**
     * Null by default; InitDB then still saves the new build but notifies no one.
     */
    public ONAppInit OnInitilize;

    public interface ONAppInit {
        void OnUpdate();
    }
}
