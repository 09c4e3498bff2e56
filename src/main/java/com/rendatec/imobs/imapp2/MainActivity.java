/*
 * Runs the launch screen for the app. Startup follows a fixed chain: onCreate looks for an
 * installed package from a list, then startApplication (after permissions) gathers SIM data and
 * calls checkCertificate. An unexpired certificate leads to InitializeItems, which sets up InitAPP
 * and its database and then starts the base startup sequence. No such certificate starts a
 * download whose completion calls checkCertificate again. Error callbacks show a message and a
 * button whose tag decides between retry (0) and exit (10). txtMessage, btnRetry, progressBar and
 * isSSLFirstTimeCheck are shared by these steps and the download task.
 */
package com.rendatec.imobs.imapp2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.rendatec.imobs.core.InitAPP;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.SimInfo;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBSubListLookup;
import com.rendatec.imobs.core.database.DBUtility;
import com.rendatec.imobs.core.ui.ImobiMain2;
import com.rendatec.imobs.core.ui.MainViewModel;
import com.rendatec.imobs.core.ui.OnStartUp;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends ImobiMain2 {

    ProgressBar progressBar;
    /**
     * Request code for the uninstall screen; onActivityResult answers it by running the
     * old-version and root checks again.
     */
    private static final int UNINSTALL_PACKAGES = 201;
    /**
     * Package names probed by CheckforOldVersions, in order; the first one found installed
     * triggers the uninstall dialog.
     */
    private static String[] IMAPP_PACKAGES = {"com.rendatec.imobs.imapp2"};
    /**
     * Request code for the app-details settings screen opened from the permission error link; its
     * result makes onActivityResult check permissions again.
     */
    private static final int CHANGE_PERMISSION_SETTINGS = 1005;
    private String GCMSenderID = "YOUR_GCM_SENDER_ID";
    public imobiClient client;
    private TextView txtMessage;
    private TextView txtAllowSettings;
    private Button btnRetry;
    private ImageView mainbg;
    private RelativeLayout rootLoading;
    /**
     * Cleared by the first finished certificate download and never set back, so only one automatic
     * recheck follows a download.
     */
    private boolean isSSLFirstTimeCheck = true;
    private TextView tvVersion;


    /**
     * Opens this app's system details page so the user can grant permissions there; the result
     * returns under CHANGE_PERMISSION_SETTINGS.
     */
    private void openAppSettings(View view) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, CHANGE_PERMISSION_SETTINGS);
    }

    /**
     * Opens the URL in a Custom Tab with a gray toolbar instead of leaving for a separate browser
     * task.
     */
    private void ShowinChrome(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.parseColor("#808e95"));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * The dialog cannot be cancelled, so the uninstall button is the only way forward. Its message
     * uses the running app's own label, not the label of packageName. The uninstall result returns
     * under UNINSTALL_PACKAGES, and onActivityResult runs the check again, which reopens this
     * dialog while the package is still installed.
     */
    private void UninstallPackage(final String packageName) {
        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
        alertdialogBuilder.setIcon(R.drawable.ic_delete);
        alertdialogBuilder.setTitle("Uninstall iMapp");
        alertdialogBuilder.setMessage("Found " + getPackageManager().getApplicationLabel(getApplicationInfo())
                + " older version in your handset. Please uninstall to continue");
        alertdialogBuilder.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
                startActivityForResult(intent, UNINSTALL_PACKAGES);
            }
        });
        alertdialogBuilder.setCancelable(false);

        AlertDialog alertDialog = alertdialogBuilder.create();
        alertDialog.show();

    }

    private void CheckforOldVersions() {
        for (String uri : IMAPP_PACKAGES) {
            try {
                // Throws NameNotFoundException when the package is absent; the catch relies on
                // this to move on to the next name.
                getPackageManager().getPackageInfo(uri, 0);
                isOlderVersionInstalled = true;
                ApplicationInfo app = getPackageManager().getApplicationInfo(uri, PackageManager.GET_META_DATA);
                String application = (String) getPackageManager().getApplicationLabel(app);
                UninstallPackage(uri);
                // Stops at the first installed match so only one dialog opens at a time.
                break;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Reset for each missing package, so with several entries the flag reflects the
                // last one checked unless a match ended the loop.
                isOlderVersionInstalled = false;
            }
        }
    }

    /**
     * Concatenates the decimal hashCode of every signing signature into one string. For example,
     * hashes 12 and 345 give "12345". If the lookup fails, the method returns what was built so
     * far, which may be empty.
     */
    private String GetHashcode() {
        String hashcode = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                Log.i("imobi", "Signature hashcode : " + signature.hashCode());
                hashcode = hashcode + signature.hashCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashcode;
    }

    @Override
    public boolean CheckPermissions(boolean IsStorage) {
        // Cleared on every call before the base check runs, so the base class always sees it false
        // when reached through here.
        EnableAdditionalPermission = false;
        return super.CheckPermissions(IsStorage);
    }

    /**
     * Gathers SIM data first, then starts the certificate check that ends in InitializeItems or a
     * download. A SecurityException from either step is printed and the remaining step is skipped.
     */
    @Override
    protected void startApplication() {
        try {
            GetSimInformations();
            checkCertificate();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void showPermissionError(String errorMessage) {


        txtMessage.setTextColor(Color.RED);
        txtMessage.setText(errorMessage);
        txtMessage.setGravity(Gravity.CENTER);

        txtMessage.setTextColor(Color.RED);
        txtMessage.setText(errorMessage);
        txtMessage.setGravity(Gravity.CENTER);
        // Shows the settings link; tapping it goes through openAppSettings, and returning from
        // that screen checks permissions again.
        txtAllowSettings.setVisibility(View.VISIBLE);
        txtAllowSettings.setText(Html.fromHtml("You can allow necessary permissions for this app in settings – <font color=#3F51B5><u>Allow in Settings</u></font> <br/><br/>"));
        txtAllowSettings.setOnClickListener(this::openAppSettings);

    }

    /**
     * Reached from checkCertificate once a certificate is accepted. It clears data on a first
     * launch and configures InitAPP with encryption on. It registers the update callback,
     * initialises the database with the installed version and wires the startup callbacks to the
     * message and button. Only then does it hand over to the base startup.
     */
    private void InitializeItems() {

        txtAllowSettings.setVisibility(View.GONE);
        // Runs before InitDB, so on a first launch the database is cleared before InitAPP sets it
        // up.
        CheckIsFirstStartUp();

        rootLoading.setVisibility(View.VISIBLE);
        InitAPP initAPP = new InitAPP(MainActivity.this);
        initAPP.Init("portal.example", "/imobiwsv3", "iMapp 3.0", "indus_openpage.png", GCMSenderID, "imap", "imap");
        initAPP.SetEnableEncryption(true);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // On update, cached external files and the sub-lookup table are cleared; the callback
            // is assigned before InitDB receives the version name and code.
            initAPP.OnInitilize = new InitAPP.ONAppInit() {
                @Override
                public void OnUpdate() {
                    RemoveAllFile();
                    DeleteLookUp();
                }
            };
            initAPP.InitDB(pInfo.versionName, pInfo.versionCode);
            // The views are looked up again and the retry listener attached before any startup
            // callback can show the button.
            txtMessage = findViewById(R.id.txtMessage);
            btnRetry = findViewById(R.id.btnRetry);
            btnRetry.setOnClickListener(view -> onRetryClick(view));
            // Progress, OnError and OnSSLError hop to the UI thread through runOnUiThread;
            // OnRootError changes views on whatever thread calls it. Tag 0 marks a retryable error
            // and tag 10 an exit, as read by onRetryClick.
            OnstartUp = new OnStartUp() {
                @Override
                public void Progress(String value) {
                    runOnUiThread(() -> showProgressMessage(value));
                }

                @Override
                public void OnError(String Error) {
                    runOnUiThread(() -> showErrorWithRetry(Error));
                }

                @Override
                public void OnRootError(String Error) {
                    txtMessage.setTextColor(Color.RED);
                    txtMessage.setText(Error);
                    txtMessage.setGravity(Gravity.CENTER);
                    btnRetry.setTag(10);
                    btnRetry.setText("Exit");
                    btnRetry.setVisibility(View.VISIBLE);
                }

                @Override
                public void OnPermissionError(String[] perms) {

                }

                @Override
                public void OnSSLError(String err) {
                    runOnUiThread(() -> showErrorWithExit(err));
                }

                private void showErrorWithRetry(String Error) {
                    txtMessage.setTextColor(Color.RED);
                    txtMessage.setText(Error);
                    btnRetry.setTag(0);
                    txtMessage.setGravity(Gravity.CENTER);
                    btnRetry.setVisibility(View.VISIBLE);
                }

                private void showErrorWithExit(String Error) {
                    txtMessage.setTextColor(Color.RED);
                    txtMessage.setText(Error);
                    txtMessage.setGravity(Gravity.CENTER);
                    btnRetry.setTag(10);
                    btnRetry.setText("Exit");
                    btnRetry.setVisibility(View.VISIBLE);
                }

                private void showProgressMessage(String value) {
                    txtMessage.setTextColor(Color.GRAY);
                    txtMessage.setText(value);
                    btnRetry.setVisibility(View.INVISIBLE);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even when the setup above threw, in which case OnstartUp may not have been
        // assigned here.
        super.InitilizeStartup();
    }


    /**
     * Returns true only on the first call for this install. It stores the version code under
     * first_start in the IMAPP_MOB preferences. Any stored value of 0 or more afterwards means
     * "not first". If the version lookup fails, 0 is stored, and that still counts as a started
     * install.
     */
    private boolean IsFirstStart() {
        int activeCode = 0;
        try {
            activeCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.error(e);
        }
        SharedPreferences pref = getSharedPreferences("IMAPP_MOB", MODE_PRIVATE);
        // The -1 default means the key was never written.
        if (pref.getInt("first_start", -1) > -1) {
            return false;
        }
        SharedPreferences.Editor edite = pref.edit();
        edite.putInt("first_start", activeCode);
        edite.apply();
        return true;
    }

    private void CheckIsFirstStartUp() {
        if (IsFirstStart()) {
            DBUtility dbUtility = DBUtility.GetInstance(this);
            dbUtility.ClearAllDbData();
        }
    }


    private void CheckIsRooted() {
        if (com.rendatec.imobs.core.Util.RootUtilsLatest.INSTANCE.isDeviceRooted(this)) {
            isRooted = false;
        }
    }

    /**
     * Deletes every sub-lookup row; any failure is ignored so the update callback still completes.
     */
    private void DeleteLookUp() {
        try {
            DBSubListLookup dbObj = DBSubListLookup.GetInstance(MainActivity.this);
            dbObj.DeleteAllSubLookup();

        } catch (Exception e) {


        }
    }

    /**
     * Downloads one certificate file into files/certificate/imappuat.cer on a background thread,
     * then hands control back to checkCertificate. The activity is held through a WeakReference
     * and cast to MainActivity in every callback. The constructor binds progressBar before
     * execute, so onPreExecute can show it.
     */
    public static class DownloadCertificateAsync extends AsyncTask<String, String, String> {
        WeakReference<Context> contextRef;

        DownloadCertificateAsync(Context context) {
            this.contextRef = new WeakReference<Context>(context);
            CreateProgressDialog();
        }

        private void CreateProgressDialog() {
            ((MainActivity) this.contextRef.get()).progressBar = ((MainActivity) this.contextRef.get()).findViewById(R.id.progressBar);
            ((MainActivity) this.contextRef.get()).progressBar.setIndeterminate(false);
        }

        protected String doInBackground(String... f_url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);

                URLConnection conection = url.openConnection();
                conection.connect();

                // Used only for the percentage; getContentLength returns -1 when the server sends
                // no length.
                int lenghtOfFile = conection.getContentLength();

                // Reads from a second stream opened on the URL, not from the connection opened
                // above.
                input = new BufferedInputStream(url.openStream(), 8192);


                String s_path = this.contextRef.get().getFilesDir() + "/certificate";
                File fl = new File(s_path);
                // Creates the certificate folder on the first download; checkCertificate scans
                // every file in it.
                if (!fl.exists()) {
                    fl.mkdir();
                }

                output = new FileOutputStream(fl.getPath() + "/imappuat.cer");

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of bytes received. For example, 4096 of 8192 bytes gives 50; it
                    // travels as text and is parsed back in onProgressUpdate.
                    publishProgress("" + (int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }


                output.flush();


                output.close();
                input.close();


            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST_S", "Dwnld : " + e.getMessage());
            } finally {
                // Covers the exception path; closeQuietly skips nulls and ignores close errors,
                // and these streams accept a second close after the one above.
                closeQuietly(output);
                closeQuietly(input);
            }

            // The result is null whether or not the download worked, so onPostExecute decides from
            // isSSLFirstTimeCheck alone.
            return null;
        }

        private static void closeQuietly(Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }


        /**
         * Runs on the main thread, moving the bar and showing the same percentage in the message
         * text.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            ((MainActivity) this.contextRef.get()).progressBar.setProgress(Integer.parseInt(progress[0]));

            ((MainActivity) this.contextRef.get()).txtMessage.setText("Downloading files..." + progress[0] + "%");
        }


        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) this.contextRef.get()).progressBar.setVisibility(View.VISIBLE);
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (((MainActivity) this.contextRef.get()).progressBar != null) {
                ((MainActivity) this.contextRef.get()).progressBar.setVisibility(View.GONE);
            }
            // Trace: the first check finds nothing valid, so a download runs; here the flag is
            // true, so it is cleared and checkCertificate runs again. If that check still fails, a
            // second download ends here with the flag false and a null result, so the exit message
            // is shown.
            if (((MainActivity) this.contextRef.get()).isSSLFirstTimeCheck || result != null) {
                ((MainActivity) this.contextRef.get()).isSSLFirstTimeCheck = false;
                ((MainActivity) this.contextRef.get()).checkCertificate();
                return;
            }
            ((MainActivity) this.contextRef.get()).txtMessage.setTextColor(Color.RED);
            ((MainActivity) this.contextRef.get()).txtMessage.setText("SSL certificate validation failure \n Please try again");
            ((MainActivity) this.contextRef.get()).txtMessage.setGravity(Gravity.CENTER);
            ((MainActivity) this.contextRef.get()).btnRetry.setTag(10);
            ((MainActivity) this.contextRef.get()).btnRetry.setText("Exit");
            ((MainActivity) this.contextRef.get()).btnRetry.setVisibility(View.VISIBLE);
            ((MainActivity) this.contextRef.get()).btnRetry.setOnClickListener(((MainActivity) this.contextRef.get())::onRetryClick);
        }
    }

    /**
     * Starts the background download; a failure to start it is only logged, leaving the screen as
     * it was.
     */
    private void DownloadCertificates() {
        try {
            new DownloadCertificateAsync(this).execute(new String[]{"https://portal.example/imobiwsv3/cert/imap.cer"});

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST_S", "DownloadCertificates : " + e.getMessage());

        }
    }

    /**
     * Accepts the startup if any X.509 certificate has an expiry later than now. It looks first
     * among asset files whose names contain ".cer", then among all files in files/certificate. A
     * parse error in one file is caught and the scan goes on. A valid certificate leads to
     * InitializeItems; otherwise a download runs, and its completion calls this method again.
     */
    private void checkCertificate() {
        boolean isValid = false;
        try {
            Log.d("TEST_S", "SSL validate from Asset");
            for (String certfile : getAssets().list("")) {
                try {
                    if (certfile.contains(".cer")) {

                        AssetManager assetManager = getResources().getAssets();
                        InputStream inputStream = assetManager.open(certfile);
                        BufferedInputStream caInput = new BufferedInputStream(inputStream);
                        try {
                            CertificateFactory certF = CertificateFactory.getInstance("X.509");
                            // Parses from the raw asset stream; closing caInput in finally also
                            // closes the stream it wraps.
                            X509Certificate cert = (X509Certificate) certF.generateCertificate(inputStream);

                            System.out.println(cert.getNotAfter());
                            Log.d("TEST_S", "Date : " + cert.getNotAfter());

                            // Compared with the current time: a notAfter one day ahead counts as
                            // valid, one a second in the past does not.
                            if (cert.getNotAfter().after(Calendar.getInstance().getTime())) {
                                isValid = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            caInput.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            Log.d("TEST_S", "SSL validate from Dir");
            String filePath = getFilesDir() + "/certificate";
            Log.d("TEST_S", "Path: " + filePath);
            File directory = new File(filePath);
            // listFiles returns null while the folder does not exist, for example before the first
            // download, so this scan is skipped.
            File[] files = directory.listFiles();
            if (files != null) {
                Log.d("TEST_S", "Size: "
                        + files.length);
                FileInputStream inputStream = null;
                for (File file : files) {
                    try {
                        Log.d("TEST_S", "FileName:"
                                + file.getName());
                        inputStream = new FileInputStream(file);

                        CertificateFactory certF = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) certF.generateCertificate(inputStream);

                        System.out.println(cert.getNotAfter());
                        Log.d("TEST_S", "Date : " + cert.getNotAfter());

                        if (cert.getNotAfter().after(Calendar.getInstance().getTime())) {
                            isValid = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A single unexpired certificate from either source is enough to proceed.
        if (!isValid) {
            Log.d("TEST_S", "Certificate not valid");
            DownloadCertificates();
        } else {
            Log.d("TEST_S", "Certificate Valid");
            InitializeItems();
        }
    }

    /**
     * Reads the tag set by the error handlers. Any tag other than 10 checks the certificate again,
     * hides the button and turns the message back to gray.
     */
    private void onRetryClick(View v) {

        int tag = (int) v.getTag();
        if (tag == 10) {// Tag 10 marks an error that closes the app
            System.exit(0);

        } else {

            checkCertificate();
            btnRetry.setVisibility(View.INVISIBLE);
            txtMessage.setTextColor(Color.GRAY);
        }

    }

    /**
     * Does nothing without READ_PHONE_STATE. Slot 0 comes from SystemInfo's first SIM number and
     * IMEI; slot 1 is added when a distinct second number exists. On API 22 and later, when both
     * numbers are empty, one entry is added per active subscription. The list goes to
     * MainViewModel through postValue, which can be called from any thread. Exceptions are only
     * logged.
     */
    private void GetSimInformations() {
        int sdk = android.os.Build.VERSION.SDK_INT;

        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {

            try {
                List<SimInfo> simInfos = new ArrayList<>();
                MainViewModel model = ViewModelProviders.of(this).get(MainViewModel.class);
                SystemInfo systemInfo = SystemInfo.GetInstance(this);


                SimInfo simInfo = new SimInfo();

                simInfo.setSimid(systemInfo.GetSimNo1());
                simInfo.setImei(systemInfo.GetImieNo());
                simInfo.setSlotIndex(0);
                simInfos.add(simInfo);

                // A second entry is added only when SIM 2 has a number that differs from SIM 1, so
                // a phone reporting the same number twice yields one entry.
                if (systemInfo.GetSimNo2() != null && systemInfo.GetSimNo2().length() > 0 && !systemInfo.GetSimNo2().equals(systemInfo.GetSimNo1())) {


                    SimInfo simInfo2 = new SimInfo();
                    simInfo2.setSimid(systemInfo.GetSimNo2());
                    simInfo2.setImei(systemInfo.GetImieNo1());
                    simInfo2.setSlotIndex(1);
                    simInfos.add(simInfo2);
                }

                // Fallback when SystemInfo gave no numbers at all; the empty slot-0 entry added
                // above stays in the list.
                if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1 && systemInfo.GetSimNo1().length() == 0 && systemInfo.GetSimNo2().length() == 0) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 101; when every permission in the answer is granted,
                        // onRequestPermissionsResult calls this method again.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                    } else {
                        SystemInfo sysinfo = SystemInfo.GetInstance(this);

                        SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
                        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        List<SubscriptionInfo> subsInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                        if (subsInfoList != null) {
                            //Loop through the subscription list i.e SIM list.
                            for (int i = 0; i < subsInfoList.size(); i++) {
                                SubscriptionInfo subscriptionInfo = subsInfoList.get(i);
                                SimInfo simInfo1 = new SimInfo(subscriptionInfo);
                                String Imei = "";
                                // The IMEI source depends on API level: M up to below Q asks
                                // TelephonyManager by slot, and Q and later use
                                // SystemInfo.GetInstanceId. LOLLIPOP_MR1 takes SystemInfo's stored
                                // IMEI for the slot.
                                if (sdk >= Build.VERSION_CODES.M && sdk < Build.VERSION_CODES.Q) {
                                    Imei = manager.getDeviceId(subscriptionInfo.getSimSlotIndex());
                                } else if (sdk >= Build.VERSION_CODES.Q) {
                                    Imei = SystemInfo.GetInstanceId(this);
                                } else
                                    Imei = subscriptionInfo.getSimSlotIndex() == 1 ? sysinfo.GetImieNo1() : sysinfo.GetImieNo();

                                simInfo1.setImei(Imei);
                                simInfos.add(simInfo1);

                            }
                        }
                    }

                }


                ((MutableLiveData<List<SimInfo>>) model.getSimInfo()).postValue(simInfos);

            } catch (Exception ex) {
                Logger.Info("iMapp", (ex == null) ? "" : ex.getMessage());
            }
        }

    }

    /**
     * Size of the default display in pixels, used to scale the background.
     */
    private Point GetDisplayPoint() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Scales the bitmap to the display height and keeps its aspect ratio. For example, a 1080×1920
     * image on a display 2340 high has ratio 0.5625 and becomes 1316×2340.
     */
    public Bitmap ResizeBitMap(Bitmap bitmap) {
        double x, y;
        x = bitmap.getWidth();

        y = bitmap.getHeight();

        // Scale to the display height, keeping the aspect ratio
        double ratio = x / y;
        Point point = GetDisplayPoint();
        int height = point.y;
        int width = (int) (ratio * height);

        Bitmap bitmap1 = bitmap;
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same object when the size already matches, so only a
        // different original is recycled.
        if (bitmap1 != bitmap) {
            bitmap1.recycle();
        }
        System.gc();

        return bitmap;
    }


    /**
     * Run from the update callback; it clears the app's external files folder except the kept
     * names and always returns true.
     */
    private boolean RemoveAllFile() {
        try {
            File fl = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files");
            RemoveSubFiles(fl);

        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Recurses into subfolders except images, sq and jsq and deletes files whose names are not in
     * the kept list; folders themselves stay. A null from listFiles throws inside the try and ends
     * this level quietly.
     */
    private void RemoveSubFiles(File file) {
        try {
            for (File fl : file.listFiles()) {

                if (fl.isDirectory()) {
                    if (!fl.getName().equals("images") && !fl.getName().equals("sq") && !fl.getName().equals("jsq")) {
                        RemoveSubFiles(fl);
                    }
                }
                // Delete every file except the ones listed here
                if (fl.isFile()) {
                    if (fl.getName().equals("s_1.im")) {

                    } else if (fl.getName().equals("s_3.im")) {
                    } else if (fl.getName().equals("s_201.im")) {
                    } else if (fl.getName().equals("s_202.im")) {
                    } else if (fl.getName().equals("host.im")) {
                    } else if (fl.getName().equals("sim.im")) {
                    } else if (fl.getName().equals("dm.im")) {
                    } else if (fl.getName().equals("imobidata.im")) {
                    } else if (fl.getName().equals("hst.im")) {
                    } else if (fl.getName().equals("debug.im")) {
                    } else {
                        fl.delete();
                    }

                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Deletes settings/s_2.im under the external files folder if it exists; errors are ignored.
     */
    public void RemoveFiles() {
        try {
            String[] files = new String[]{"s_2"};

            File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/files/" + "settings");
            for (int i = 0; i < files.length; i++) {
                File file = new File(path, files[i] + ".im");
                if (file.exists()) {
                    file.delete();
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds each name as f_ plus the number plus .im, for example f_20135.im, and deletes only
     * files that exist.
     */
    public void RemoveLookups() {
        try {
            int[] lookups = {20135, 20197, 20199, 20198, 20200, 20210, 20211, 20212};

            File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/files/" + "settings");
            for (int i = 0; i < lookups.length; i++) {
                File file = new File(path, "f_" + lookups[i] + ".im");
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern with a p_ prefix, for example p_3002.im.
     */
    public void RemoveScreens() {
        try {
            int[] screen_ids = {20040, 20130, 30028, 17004, 17204, 22005, 22006, 22012, 3002, 3010};

            File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/files/" + "settings");
            for (int i = 0; i < screen_ids.length; i++) {
                File file = new File(path, "p_" + screen_ids[i] + ".im");
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes default.im, ad_1.im and s_2.im from the settings folder when present.
     */
    public void RemoveSelectedFiles() {
        try {
            String[] files = new String[]{"default", "ad_1", "s_2"};

            File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/files/" + "settings");
            for (int i = 0; i < files.length; i++) {
                File file = new File(path, files[i] + ".im");
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Handles the two screens this activity opens, then always passes the result on to the base
     * class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch (requestCode) {
            case UNINSTALL_PACKAGES:
                CheckforOldVersions();
                CheckIsRooted();
                break;
            case CHANGE_PERMISSION_SETTINGS:
                // Storage permission is part of the check only below Android Q; if anything is
                // still missing, the request is made again with the same storage choice.
                if (CheckPermissions(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
                    startApplication();
                } else {
                    RequestPermission(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? false : true);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Takes a View so it can serve as a click handler; opens a fixed site in a Custom Tab.
     */
    public void Lmdi(View v) {
        ShowinChrome("http://www.vendor.example/");
    }


    /**
     * Closes this activity and those below it in the task instead of returning to an earlier
     * screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // PACKAGE_NAME is set first, and the view fields are bound before any check that can show
        // messages.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.mainactivity);

        txtMessage = findViewById(R.id.txtMessage);
        txtAllowSettings = findViewById(R.id.allow_settings);

        btnRetry = findViewById(R.id.btnRetry);
        rootLoading = findViewById(R.id.root_loading);
        mainbg = findViewById(R.id.main_bg);
        // The welcome background is scaled to the screen height before it is shown with center
        // crop.
        Bitmap resizeBitMap = ResizeBitMap(BitmapFactory.decodeResource(getResources(), R.drawable.welcme_bg));
        mainbg.setImageBitmap(resizeBitMap);
        mainbg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        client = imobiClient.GetInstance(getApplicationContext(), null);
        tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("v3.0.260");

        // Both checks run before super.onCreate is called.
        CheckforOldVersions();
        CheckIsRooted();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view's reference to the scaled background after base teardown.
        mainbg.setImageBitmap(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single denial skips the SIM reload. An empty result array, as on a cancelled request,
        // counts as all granted and triggers the reload.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
        GetSimInformations();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
