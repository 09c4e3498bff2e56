/*
 * Keeps an app log in two places: a daily text file in the cache directory's files/settings/log
 * folder, and a log database reached through DBLog, with optional echo to an on-screen console
 * view. GetInstance creates one Logger and stores the context and database handle in static
 * fields. The static logging, reading, cleanup and sharing methods rely on those fields, so
 * GetInstance must run first. File entries go through AppendLog, which starts a new file each day
 * and caps its size. ShareLog zips everything in that folder, including a directory listing and
 * any logcat dump from extractLogcat, and hands the archive to a send intent.
 */
package com.rendatec.imobs.core.Log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.database.DBLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Singleton whose instance holds the console view; the rest of its state is static and shared by
 * every caller.
 */
public class Logger {


    /**
     * Read through the singleton by DisplayLogs, ShowView and HideInfo; each of them does nothing
     * while it is null.
     */
    private View consoleView;

    private static DBLog mDBLog;
    private static Logger mLogger;
    private AppBase mAppbase;
    /**
     * Controls database writes in Info, Log(Exception) and Log(String, String); LogInfo ignores it
     * and writes regardless.
     */
    private static boolean mneedLog;


    /**
     * Context from the first GetInstance call, used for the log-folder paths and for the share
     * intent's provider and strings.
     */
    private static Context mContext;


    /**
     * mContext must be assigned before the Log call, because AppendLog builds its path from it.
     */
    private Logger(Context context) {
        mContext = context;
        mDBLog = DBLog.GetInstance(context);
        Log("Log Started");
    }

    /**
     * Only the first call creates the logger; later contexts are ignored and the same instance is
     * returned.
     */
    public static Logger GetInstance(Context context) {
        if (mLogger == null) {
            mLogger = new Logger(context);
        }
        return mLogger;
    }


    /**
     * Writes one entry per call to a file named by today's yyMMdd, so a new file starts each day.
     * If the file already exceeds 500000 bytes it is deleted and recreated, which drops that day's
     * earlier entries. The writer opens in append mode. All failures are caught and printed,
     * including a null context before GetInstance.
     */
    private static void AppendLog(String text) {
        try {
            String path = mContext.getCacheDir() + "/files/settings/log";
            File logDirectory = new File(path);
            if (!logDirectory.exists()) {
                logDirectory.mkdirs();
            }
            Date current_Date = new Date();
            SimpleDateFormat simple = new SimpleDateFormat(
                    "yyMMdd");
            String mStringDate = simple.format(current_Date);
            File Logfile = new File(path + "/" + mStringDate + ".log");
            if (!Logfile.exists()) {
                try {
                    Logfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.i("imobilogger", "filepath.log - "
                            + Logfile.length());
                    // The size check runs only on a file that already existed; a file created
                    // above starts empty.
                    if (Logfile.length() > 500000) {
                        Logfile.delete();
                        Logfile.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "dd-MM-yyyy HH:mm:ss");
                BufferedWriter buf = new BufferedWriter(new FileWriter(
                        Logfile, true));
                // Timestamp and text are joined with no space, so logging "ok" yields a line of
                // the form "[dd-MM-yyyy HH:mm:ss]ok" with the fields filled in.
                buf.append("[" + dateFormat.format(date) + "]");
                buf.append(text);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*For delete Old logs**/
    public static void DeleteOldLogs() {
        try {
            // Delegates to RemoveSubFiles, which keeps only today's daily log, so logcat.log,
            // cacheDir.log and zip archives are removed as well.
            String path = mContext.getCacheDir() + "/files/settings/log";
            File logDirectory = new File(path);
            RemoveSubFiles(logDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only .zip archives, then tries to delete the folder itself. File.delete fails on a
     * non-empty directory, so the folder survives whenever other files remain. This method uses
     * the given AppBase, not the stored context.
     */
    public static void DeleteZip(AppBase base) {
        String path = base.getCacheDir() + "/files/settings/log";
        File logDirectory = new File(path);
        if (logDirectory.exists()) {
            for (File file : logDirectory.listFiles()) {
                if (file.getName().endsWith(".zip")) {
                    file.delete();
                }
            }
            logDirectory.delete();
        }

    }
    /*
    For Delete sub files, keeping today's log
     */
    public static void RemoveSubFiles(File dir) {
        try {
            // Recurses into each subfolder and deletes the subfolder once it is emptied. A file
            // survives at any depth only if its name is exactly today's yyMMdd plus ".log". A
            // subfolder still holding such a file cannot be deleted.
            Date current_Date = new Date();
            SimpleDateFormat simple = new SimpleDateFormat(
                    "yyMMdd");
            String mCurrentDate = simple.format(current_Date);
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    RemoveSubFiles(file);
                    file.delete();
                }

                // A directory deleted just above no longer reports isFile, so it is not handled a
                // second time.
                if (file.isFile()) {
                    if (!file.getName().equals(mCurrentDate + ".log")) {
                        file.delete();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only to the daily file, not to the database or the console.
     */
    public static void Log(String text) {
        try {
            AppendLog(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stores an info entry in the log database and shows it on the console view.
     */
    public static void LogInfo(String Tag, String err) {
        try {
            mDBLog.LOG(Tag, "info", err);
            DisplayLogs(Tag, err);
        } catch (Exception e) {
        }
    }

    /**
     * The console echo happens whether or not the database write is enabled. Exceptions are
     * swallowed, such as a null mDBLog before GetInstance.
     */
    public static void Info(String Tag, String err) {
        try {
            if (mneedLog) {
                mDBLog.LOG(Tag, "info", err);
            }
            DisplayLogs(Tag, err);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the exception as an error entry in the log database when logging is enabled.
     */
    public static void Log(Exception ex) {
        try {
            if (mneedLog) {
                // The exception's class name becomes the tag, and the stored message is null if
                // the exception carries none.
                mDBLog.LOG(ex.getClass().getName(), "err", ex.getMessage());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores an error entry when logging is enabled and always shows it on the console view.
     */
    public static void Log(String Tag, String err) {
        try {

            if (mneedLog) {
                mDBLog.LOG(Tag, "err", err);
            }
            DisplayLogs(Tag, err);
        } catch (Exception e) {

        }
    }

    /**
     * Appends "Tag:err" and then a newline to the consoleText TextView inside consoleView, so each
     * message sits on its own line. Any exception is caught and printed, for instance one from
     * touching the view off the main thread.
     */
    private static void DisplayLogs(String Tag, String err) {
        try {
            if (mLogger != null) {
                if (mLogger.consoleView != null) {
                    ((TextView) mLogger.consoleView.findViewById(R.id.consoleText)).append(Tag + ":" + err);
                    ((TextView) mLogger.consoleView.findViewById(R.id.consoleText)).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Returns silently if there is no singleton or no console view.
     */
    public static void ShowView() {
        if (mLogger != null) {
            if (mLogger.consoleView != null) {
                mLogger.consoleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void HideInfo() {
        if (mLogger != null) {
            if (mLogger.consoleView != null) {
                // GONE also frees the view's layout space, unlike INVISIBLE.
                mLogger.consoleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the text only to logcat at debug level under the tag "#iMapp"; nothing reaches the
     * file or the database.
     */
    public static void IMLog(String text) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss");
        Log.d(String.format("#iMapp"), text);
    }

    /**
     * Prints the trace to standard error, then renders it through a StringWriter so the whole
     * multi-line trace is appended to the daily file as one timestamped entry.
     */
    public static void error(Throwable t) {
        try {
            t.printStackTrace();
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            AppendLog(writer.toString());
        } catch (Exception t1) {
            t1.printStackTrace();
        }
    }


    /**
     * The -d flag makes logcat dump its buffer and exit, so the read loop in extractLogcat reaches
     * end of stream. The -v time option adds a timestamp to each line.
     */
    private static final String LOGCAT_CMD = "logcat -d -v time";
    private static final String LOGCAT_FILE_NAME = "logcat.log";
    // log only app's log of app and other crucial logs
    private static final String REDUCED_LOGCAT_CMD = "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s";


    /**
     * Dumps the logcat output, preceded by device and app info, into the log folder.
     * On platform version 15 or lower only a reduced set of tags is dumped.
     */
    public static void extractLogcat(Context context) {
        String model, appVer;
        // When MODEL already starts with MANUFACTURER it is used alone; otherwise the two are
        // joined with a space, so the maker is not repeated.
        String MODEL = Build.MODEL;
        String MANUFACTURER = Build.MANUFACTURER;
        int SDK_INT = Build.VERSION.SDK_INT;

        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // check if model contains manufacturer
        model = MODEL.startsWith(MANUFACTURER) ? MODEL : MANUFACTURER + " " + MODEL;
        // versionCode is the integer build number; if package info could not be read, "(null)" is
        // written instead.
        appVer = pinfo == null ? "(null)" : Integer.toString(pinfo.versionCode);
        String folderLoc = context.getCacheDir() + "/files/settings/log";

        String fileLoc = folderLoc + '/' + LOGCAT_FILE_NAME;
        File folder = new File(folderLoc);
        File logcatFile = null;
        if (!folder.exists())
            folder.mkdirs();

        logcatFile = new File(fileLoc);
        // Removes the previous dump so each call leaves only the latest logcat.log. The file sits
        // in the shared log folder, where ShareLog zips it and DeleteOldLogs removes it.
        logcatFile.delete();

        Process process;
        try {
            String cmd = SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ?
                    REDUCED_LOGCAT_CMD : LOGCAT_CMD;
            // If the process cannot start, the method returns without writing a file, and the old
            // dump is already gone.
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            return;
        }

        FileWriter writer = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(process.getInputStream());
            writer = new FileWriter(logcatFile);
            // write some device info at start
            writer.write("Android version: " + SDK_INT + '\n');
            writer.write("Device: " + model + '\n');
            writer.write("App version: " + appVer + '\n');

            // Copies the process output in chunks of up to 10000 chars until read returns -1,
            // writing only the count actually read.
            char[] buffer = new char[10000];
            do {
                int n = reader.read(buffer, 0, buffer.length);
                if (n == -1)
                    break;
                writer.write(buffer, 0, n);
            } while (true);

            reader.close();
            writer.close();
        } catch (IOException e) {
            // On a read or write error, both streams are closed quietly and whatever was written
            // stays in the file.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e1) {
                }
        }
    }


    /**
     * Returns today's daily log as one string, or an empty string if the file is absent or reading
     * fails. Bytes are gathered in 1024-byte chunks and decoded once at the end with the platform
     * default charset, so characters split across chunks are not broken.
     */
    public static String ReadLog() {
        String text = "";
        try {
            Date current_Date = new Date();
            SimpleDateFormat simple = new SimpleDateFormat(
                    "yyMMdd");
            String mStringDate = simple.format(current_Date);
            String path = mContext.getCacheDir() + "/files/settings/log";
            File logfile = new File(path, mStringDate + ".log");
            if (logfile.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(logfile);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];
                    while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                        byteArrayOutputStream.write(data, 0, nRead);
                    }
                    byteArrayOutputStream.flush();
                    byte[] reading = byteArrayOutputStream.toByteArray();
                    text = new String(reading);

                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                return text;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return text;
    }


    public static void ShareLog(boolean isShare, AppBase appBase) {

        // Runs first so the archive carries a fresh listing of the cache and files directories.
        // Because it also creates cacheDir.log, the folder is normally non-empty below.
        getCacheFile(appBase);

        String path = appBase.getCacheDir() + "/files/settings/log";
        // Named by the current time in milliseconds, so successive shares produce separate
        // archives.
        String zipFilename = path + "/" + Calendar.getInstance().getTime().getTime() + ".log.zip";

        try {
            int BUFFER = 1024;
            BufferedInputStream origin = null;
            File logFolder = new File(path);
            if (logFolder.listFiles().length > 0) {
                FileOutputStream dest = new FileOutputStream(zipFilename);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                        dest));
                byte data[] = new byte[BUFFER];
                // listFiles is called again here and now includes the archive being written; the
                // .zip filter skips it along with earlier archives.
                for (File file : logFolder.listFiles()) {

                    if (!file.getName().endsWith(".zip")) {
                        FileInputStream fi = new FileInputStream(file);
                        origin = new BufferedInputStream(fi, BUFFER);
                        // The entry name is the text after the last slash, the bare file name, so
                        // the archive has no folders.
                        ZipEntry entry = new ZipEntry(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                    }
                }
                out.close();

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("application/zip");


                File attachment = new File(zipFilename);
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app. The read-URI flag added below lets the receiving app open
                // the content URI.
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", attachment));
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name) + " Log");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, here iam attach ing my " + mContext.getResources().getString(R.string.app_name) + " application log.");
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The result returns to AppBase under SHARE_FILE_CODE.
                appBase.startActivityForResult(emailIntent, AppBase.SHARE_FILE_CODE);
            } else {
                Toast.makeText(mContext, "No logs found", Toast.LENGTH_SHORT).show();

            }


        } catch (Exception e) {

            // Any failure is appended to the daily file through error, including a null listFiles
            // result for a missing folder.
            error(e);

        }

    }


    /**
     * Appends a timestamped line to cacheDir.log holding FileUtil.ListDir results for the app's
     * cache and files directories, joined through toString. It applies the same 500000-byte reset
     * as the daily log and reports failures to logcat under "TEST_S". The path comes from the
     * stored context, while the listings use appBase.
     */
    public static void getCacheFile(AppBase appBase) {
        Log.d("TEST_S", "getCacheFile");
        String text_1 = "";
        try {

            String path = mContext.getCacheDir() + "/files/settings/log";
            File logDirectory = new File(path);
            if (!logDirectory.exists()) {
                logDirectory.mkdirs();
            }
            File Logfile = new File(path + "/cacheDir" + ".log");
            if (!Logfile.exists()) {

                try {
                    Logfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    text_1 = "CacheDir Exception :" + e.getMessage();

                    Log.d("TEST_S", text_1);
                }
            } else {
                try {
                    Log.i("TEST_S", "filepath.log - "
                            + Logfile.length());
                    if (Logfile.length() > 500000) {
                        Logfile.delete();
                        Logfile.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    text_1 = "CacheDir Exception :" + e.getMessage();

                    Log.d("TEST_S", text_1);
                }
            }

            try {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "dd-MM-yyyy HH:mm:ss");
                BufferedWriter buf = new BufferedWriter(new FileWriter(
                        Logfile, true));
                buf.append("[" + dateFormat.format(date) + "]");
                buf.append(FileUtil.ListDir(appBase, appBase.getCacheDir().getAbsolutePath()).toString() +
                        FileUtil.ListDir(appBase, appBase.getFilesDir().getAbsolutePath()).toString());
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("TEST_S", "CacheDir Exception :" + e.getMessage());

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST_S", "CacheDir Exception :" + e.getMessage());

        }


    }




}
