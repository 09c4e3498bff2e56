/*
 * Stores and reads the app's data as files under the app's private storage. Most of it lives in a
 * per-user folder, files/settings/<imobiClient.UserFolder>, with a subfolder chosen by FileType.
 * Writers either serialize an object or take a string, AES-encrypt the bytes with the shared
 * imobikey and write a ".im" file; readers reverse those steps, and the "plain" variants skip the
 * cipher. Every path is built from the static imobiClient.UserFolder, so it must hold the current
 * user's folder before any read or write, or files land in another user's tree. Cleanup methods
 * delete whole trees but keep "hst.im", which ReadHostFile reads. Helpers also write to the cache
 * dir, to Context.getDir folders and to a log folder, and copy or move files by path.
 */
package com.rendatec.imobs.core.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.exception.IMobiException;
import com.rendatec.imobs.core.ui.IMFileInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Almost every member is static and needs no instance. The singleton from GetInstance is needed
 * for the inner classes, which are non-static, and for the instance methods near the end.
 */
public class FileManager {
    /**
     * Extension constants for callers; the value carries no leading dot.
     */
    public static class FileExtensions {
        public static final String HTML = "html";
    }

    /**
     * Result of ReadTempFile: the decrypted text plus the file's modification time in epoch
     * milliseconds. When the file is missing, data stays "" and the time stays 0.
     */
    public class FileInfo {
        private String data = "";
        private long mLastModified;

        public FileInfo() {
        }

        public String getData() {
            return this.data;
        }

        public long getLastModified() {
            return this.mLastModified;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setLastModified(long mLastModified) {
            this.mLastModified = mLastModified;
        }
    }

    /**
     * Used by DeletAllApks while it walks storage. Directories are accepted so the walk can go
     * down into them; a file passes only if its name ends in ".apk" (case-sensitive) and starts
     * with "IMOBI" in any case.
     */
    public class InstallerFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            boolean accepted = true;
            if (pathname.isDirectory()) {
                return true;
            }
            String filename = pathname.getName();
            // Example: "Imobi3_1.apk" passes, "imobi3_1.APK" fails because the ".apk" check is
            // case-sensitive, and "other.apk" fails on the prefix.
            if (!filename.endsWith(".apk") || !filename.toUpperCase().startsWith("IMOBI")) {
                accepted = false;
            }
            return accepted;
        }
    }

    /**
     * Picks the save-queue files with the "sq_" prefix at the top level of the user folder;
     * folders are rejected, so ReadAllSaveQFiles does not go into them.
     */
    public class SaveFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() ? false : pathname.getName().startsWith("sq_");
        }
    }

    /**
     * Prefix match for RealFiles and RemoveWildCardFiles. Only the file name is lowercased, so a
     * filter containing capitals matches nothing.
     */
    public class SearchFileFilter implements FileFilter {
        private String mFilter;

        public SearchFileFilter(String filter) {
            this.mFilter = filter;
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            return pathname.getName().toLowerCase().startsWith(this.mFilter);
        }
    }

    /**
     * The 36 symbols (10 digits and 26 lowercase letters) that getRandomString draws from.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Created lazily by GetInstance and reused from then on.
     */
    private static FileManager fileManager = null;
    // Placeholder AES key; supply the real 24-byte key.
    private static byte[] imobikey = new byte[24];

    /**
     * Private, so instances come only from GetInstance.
     */
    private FileManager() {
    }

    /**
     * Deletes only the plain files at the top of getFilesDir(). Folders such as the "files" tree
     * below it stay, and so do their contents.
     */
    public static void ClearPrivateFiles(Context context) {
        try {
            // listFiles() gives null for a missing or unreadable folder; the loop then throws, and
            // the exception is caught and logged.
            for (File file : context.getFilesDir().listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Walks a tree through InstallerFileFilter and deletes every installer file except the one
     * named for the running version.
     */
    private void DeletAllApks(File file) {
        // If APP_Version prints as 3.1, the kept name is "imobi3_1.apk".
        String versionName = "imobi" + String.valueOf(DatabaseHelper.APP_Version).replace(".", "_") + ".apk";
        // The contains check is case-sensitive. With the name above, "IMOBI3_1.apk" is deleted and
        // "imobi3_1.apk" is kept.
        if (file.isFile() && !file.getName().contains(versionName)) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles(new InstallerFileFilter());
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    DeletAllApks(files[i]);
                }
            }
        }
    }

    /**
     * Deletes the direct files and then the folder. File.delete() refuses a folder that is not
     * empty, so a folder with subfolders is left in place.
     */
    public static void DeleteALLFiles(File filePath) {
        try {
            if (filePath.exists()) {
                for (File file : filePath.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
                filePath.delete();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * The caller passes the name without ".im"; the folder comes from GetFilelocation. The result
     * is false when the file is absent or could not be deleted.
     */
    public static Boolean DeleteFile(Context context, FileType filetype, String filename) {
        Boolean result = Boolean.valueOf(false);
        try {
            File file = new File(GetFilelocation(context, filetype), filename + ".im");
            if (file.exists()) {
                result = Boolean.valueOf(file.delete());
            }
            return result;
        } catch (Exception e) {
            Logger.Log(e);
            return result;
        }
    }

    /**
     * Same as the overload above, with one more folder level between the FileType folder and the
     * file.
     */
    public static Boolean DeleteFile(Context context, FileType filetype, String subFolder, String filename) {
        Boolean result = Boolean.valueOf(false);
        try {
            File file = new File(GetFilelocation(context, filetype) + "/" + subFolder + "/", filename + ".im");
            if (file.exists()) {
                result = Boolean.valueOf(file.delete());
            }
            return result;
        } catch (Exception e) {
            Logger.Log(e);
            return result;
        }
    }

    /**
     * Takes a full path with no ".im" added. The result is the value of File.delete(), which is
     * false for a missing file.
     */
    public static Boolean DeleteFile(String path) {
        Boolean result = Boolean.valueOf(false);
        try {
            return Boolean.valueOf(new File(path).delete());
        } catch (Exception e) {
            Logger.Log(e);
            return result;
        }
    }

    /**
     * The path is joined straight onto the cache or files dir, so it has to start with "/". The
     * extension includes its dot, for example ".pdf".
     */
    public static Boolean DeleteFileDir(Context context, String path, String filename, String extension, boolean isCache) {
        Boolean result = Boolean.valueOf(false);
        try {
            String directory;
            if (isCache) {
                directory = context.getCacheDir() + path;
            } else {
                directory = context.getFilesDir() + path;
            }
            // When either part is empty, nothing is deleted by name. The folder is cleared through
            // RemoveFilesFromDir instead: only files with that extension if one is given,
            // everything if it is empty. The result is then always true.
            if (filename.equals("") || extension.equals("")) {
                Log.d("TEST_S", "FileDeleteDir : " + directory);
                RemoveFilesFromDir(new File(directory), extension);
                return Boolean.valueOf(true);
            }
            // Example: filename "report" and extension ".pdf" remove <dir>/report.pdf.
            File file = new File(directory, filename + extension);
            Log.d("TEST_S", "File path : " + file.getPath());
            if (file.exists()) {
                result = Boolean.valueOf(file.delete());
            }
            return result;
        } catch (Exception e) {
            Logger.Log(e);
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Each name is resolved against the user folder with no ".im" added. The result is only the
     * delete result of the last name, and it is false for an empty array.
     */
    public static Boolean DeleteFiles(Context context, String[] files) {
        Boolean result = Boolean.valueOf(false);
        try {
            String directory = context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/";
            for (int i = 0; i < files.length; i++) {
                result = Boolean.valueOf(new File(directory + files[i]).delete());
            }
            return result;
        } catch (Exception e) {
            Logger.Log(e);
            return result;
        }
    }

    /**
     * Stops after the first match. getDir creates the folder when it is missing.
     */
    public static void DeletePrivateFile(Context context, String dirName, String filename) {
        try {
            // The folder getDir returns carries Android's "app_" prefix in front of dirName.
            File dir = context.getDir(dirName, Context.MODE_PRIVATE);
            for (File file : dir.listFiles()) {
                if (file.isFile() && file.getName().equals(filename)) {
                    file.delete();
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Reads a whole file and decrypts it. Any failure gives "" and nothing is logged.
     */
    private static String FileRead(File file) {
        String settings = "";
        try {
            FileInputStream ins = new FileInputStream(file);
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = ins.read(buffer);
                if (len == -1) {
                    break;
                }
                outstr.write(buffer, 0, len);
            }
            // When decryption fails, decrypt returns the bytes unchanged, so the file is turned
            // into text as stored.
            settings = new String(decrypt(outstr.toByteArray()));
            ins.close();
        } catch (Exception e) {
        }
        return settings;
    }

    /**
     * Gives the raw bytes of a file with no decryption, or null if reading fails.
     */
    public static byte[] FileReadtostream(String filePath) {
        byte[] datas = null;
        try {
            File file = new File(filePath);
            FileInputStream ins = new FileInputStream(file);
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = ins.read(buffer);
                if (len == -1) {
                    break;
                }
                outstr.write(buffer, 0, len);
            }
            datas = outstr.toByteArray();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Depth-first search for an exact file name. It returns the first match in listFiles order, or
     * null when the folder is missing or nothing matches.
     */
    private static File FindInFiles(String dir, String fileName) {
        try {
            File tempFile = new File(dir);
            if (!tempFile.exists()) {
                return null;
            }
            for (File file : tempFile.listFiles()) {
                if (file.exists()) {
                    if (file.isFile()) {
                        if (file.getName().equals(fileName)) {
                            return file;
                        }
                    } else if (file.isDirectory()) {
                        // Goes into each subfolder and stops as soon as something is found below
                        // it.
                        File found = FindInFiles(file.getAbsolutePath(), fileName);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a FileType to its folder inside the user folder. Types without a case get the user
     * folder itself; FileType.Settings is one of them, as ReadFile relies on.
     */
    private static String GetFilelocation(Context context, FileType filetype) {
        // A null UserFolder is turned into "", so such paths point at files/settings/ itself.
        if (imobiClient.UserFolder == null) {
            imobiClient.UserFolder = "";
        }
        String path = context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder;
        // Some results end in "/" and some do not. Either works, because every caller passes the
        // folder as the parent argument of File or joins it with "/".
        switch (filetype) {
            case SaveQ:
                return path + "/sq";
            case SaveJQ:
                return path + "/jsq/";
            case TrackInfo:
                return path + "/trk/";
            case Custom:
                return path + "/ext/cust";
            case GCMQ:
                return path + "/gc/";
            case ReportTemp:
                return path + "/tmp/rpt/";
            case ASave:
                return path + "/cache/";
            default:
                return path;
        }
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static FileManager GetInstance() {
        if (fileManager == null) {
            fileManager = new FileManager();
        }
        return fileManager;
    }

    /**
     * Wraps File.lastModified(), which is 0 for a missing file and so yields the epoch. If the
     * call throws, the current time is returned instead.
     */
    private static Date GetLastModified(File filePath) {
        Date lastModified = new Date();
        try {
            return new Date(filePath.lastModified());
        } catch (Exception e) {
            Logger.Log(e);
            return lastModified;
        }
    }

    /**
     * Turns a DOM document into an indented XML string with no "<?xml ...?>" declaration. The
     * result is "" if the transform fails.
     */
    public static String GetXmlString(Document doc) {
        String results = "";
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // These strings are the values of the OutputKeys.OMIT_XML_DECLARATION and
            // OutputKeys.INDENT constants.
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            transformer.setOutputProperty("indent", "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            results = writer.toString();
        } catch (Exception e) {
            Logger.Log(e);
        }
        return results;
    }

    /**
     * Loads every top-level file in the user folder whose name starts with a known prefix. Object
     * files are deserialized and the rest are decoded as text. A failure inside the loop ends it
     * and returns the files gathered so far.
     */
    public static ArrayList<IMFileInfo> ReadAllFiles(Context context) {
        ArrayList<IMFileInfo> files = new ArrayList();
        try {
            File filePath = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder);
            byte[] buffer = new byte[1024];
            for (File file : filePath.listFiles()) {
                if (file.isFile()) {
                    // Names have the form prefix_id.im. For example "p_12.im" splits into "p" and
                    // "12.im", giving type "page" and id "12".
                    String[] fileDetail = file.getName().split("_");
                    IMFileInfo fileInfo = new IMFileInfo();
                    fileInfo.setType("default");
                    String type;
                    if (fileDetail[0].equals("p")) {
                        type = "page";
                    } else if (fileDetail[0].equals("l")) {
                        type = "lookup";
                    } else if (fileDetail[0].equals("ld")) {
                        type = "lookupdetails";
                    } else if (fileDetail[0].equals("s")) {
                        type = "settings";
                    } else if (fileDetail[0].equals("sc")) {
                        type = "savecache";
                    } else if (fileDetail[0].equals("sq")) {
                        type = "saveq";
                    } else {
                        // A file with an unknown prefix, such as "hst.im", is skipped and not
                        // reported.
                        continue;
                    }
                    fileInfo.setType(type);
                    String id = "0";
                    // A name without "_", such as "s.im", keeps id "0".
                    if (fileDetail.length > 1) {
                        id = fileDetail[1].replaceAll(".im", "");
                    }
                    fileInfo.setId(id);
                    fileInfo.setLastModified(GetLastModified(file));
                    // The 1 KB buffer is reused for every file. Only the first len bytes of each
                    // read are copied, so no bytes leak from one file to the next.
                    FileInputStream ins = new FileInputStream(file);
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    while (true) {
                        int len = ins.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        outstr.write(buffer, 0, len);
                    }
                    byte[] datas = decrypt(outstr.toByteArray());
                    // Lookup ("l") and lookup detail ("ld") files hold serialized objects. If one
                    // of them fails to deserialize, the entry is still added, without an object.
                    if (fileDetail[0].equals("ld") || fileDetail[0].equals("l")) {
                        try {
                            ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                            ObjectInput in = new ObjectInputStream(bis);
                            Object object = in.readObject();
                            in.close();
                            bis.close();
                            fileInfo.setMobject(object);
                        } catch (Exception e) {
                            Logger.Log(e);
                        }
                    } else {
                        fileInfo.setSettings(new String(datas));
                    }
                    files.add(fileInfo);
                    outstr.close();
                    ins.close();
                }
            }
        } catch (Exception e2) {
            Logger.Log(e2);
        }
        return files;
    }

    /**
     * Gives the absolute path of a cache file if it exists, otherwise "". It pairs with
     * SaveFileToCache and SaveStringToCache, which return such paths.
     */
    public static String ReadCachedFile(Context context, String filename) {
        String fileUrl = "";
        try {
            File file = new File(context.getCacheDir().getAbsolutePath(), File.separator + filename);
            if (file.exists()) {
                fileUrl = file.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return fileUrl;
    }

    /**
     * Reads and decrypts "<filename>.im" from the FileType folder. The result is "" when the file
     * is missing or a step fails.
     */
    public static String ReadFile(Context context, FileType filetype, String filename) {
        String settings = "";
        try {
            File file = new File(GetFilelocation(context, filetype), filename + ".im");
            if (file.exists()) {
                FileInputStream ins = new FileInputStream(file);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                settings = new String(decrypt(outstr.toByteArray()));
                ins.close();
            }
            return settings;
        } catch (Exception e) {
            Logger.Log(e);
            return settings;
        }
    }

    /**
     * Reads the encrypted settings text from the user folder.
     */
    public static String ReadFile(Context context, String filename) {
        String settings = "";
        try {
            File file = new File(GetFilelocation(context, FileType.Settings) + "/" + filename + ".im");
            if (file.exists()) {
                settings = FileRead(file);
            } else if (filename.equals("ver")) {
                file = new File(context.getFilesDir() + "/files/settings", filename + ".im");
                if (file.exists()) {
                    settings = FileRead(file);
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return settings;
    }

    /**
     * Decrypting read by full path; the caller supplies any ".im".
     */
    public static String ReadFilePath(String filePath) {
        String settings = "";
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream ins = new FileInputStream(file);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                settings = new String(decrypt(outstr.toByteArray()));
                ins.close();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return settings;
    }

    /**
     * Reads the host file as plain text with no decryption, from the shared settings root and not
     * the user folder. The cleanup methods skip this file, so it survives a wipe.
     */
    public static String ReadHostFile(Context context) {
        String settings = "";
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + "hst.im");
            if (file.exists()) {
                FileInputStream ins = new FileInputStream(file);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                settings = new String(outstr.toByteArray());
                ins.close();
            }
            return settings;
        } catch (Exception e) {
            Logger.Log(e);
            return settings;
        }
    }

    /**
     * Reads a serialized object written by the SaveFileToSD overload that takes an Object and a
     * subfolder. The folder mapping here has to match that writer's for each FileType, and types
     * without a case read from the user folder itself. The result is null when the file is missing
     * or any step fails.
     */
    public static Object ReadObjectFile(Context context, FileType filetype, String subFoldername, String filename) {
        Object ret = null;
        try {
            String path = context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder;
            switch (filetype) {
                case SaveQ:
                    path = path + "/sq/";
                    break;
                case ReportTemp:
                    path = path + "/tmp/rpt/" + subFoldername + "/";
                    break;
                case ASave:
                    path = path + "/cache/" + subFoldername + "/";
                    break;
                case DataLookUp:
                case FilterLookup:
                    path = path + "/ext/" + subFoldername + "/";
                    break;
                default:
                    break;
            }
            File file = new File(path, filename + ".im");
            if (file.exists()) {
                FileInputStream ins = new FileInputStream(file);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                // A 10 KB buffer, larger than the text readers use; the data is still read to the
                // end of the file.
                byte[] buffer = new byte[10240];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                // Decrypted first and then deserialized. When decryption fails the bytes go
                // through unchanged, so a file stored without encryption still deserializes.
                byte[] datas = decrypt(outstr.toByteArray());
                outstr.close();
                ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                ObjectInput in = new ObjectInputStream(bis);
                ret = in.readObject();
                ins.close();
                in.close();
            }
            return ret;
        } catch (Exception e) {
            Logger.Log(e);
            return ret;
        }
    }

    /**
     * Looks for "<filename>.im" at the top of the user folder first.
     */
    public static Object ReadObjectFile(Context context, String filename) {
        Object ret = null;
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder, filename + ".im");
            if (file.exists()) {
                FileInputStream ins = new FileInputStream(file);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[10240];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                byte[] datas = decrypt(outstr.toByteArray());
                outstr.close();
                ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                ObjectInput in = new ObjectInputStream(bis);
                ret = in.readObject();
                ins.close();
                in.close();
            } else {
                // Not in the user folder: search its subfolders
                file = FindInFiles(file.getParent(), String.format("%s%s", new Object[]{filename, ".im"}));
                if (file != null && file.exists()) {
                    FileInputStream ins = new FileInputStream(file);
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    byte[] buffer = new byte[10240];
                    while (true) {
                        int len = ins.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        outstr.write(buffer, 0, len);
                    }
                    byte[] datas = decrypt(outstr.toByteArray());
                    outstr.close();
                    ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                    ObjectInput in = new ObjectInputStream(bis);
                    ret = in.readObject();
                    ins.close();
                    in.close();
                }
            }
            return ret;
        } catch (Exception e) {
            Logger.Log(e);
            return ret;
        }
    }

    /**
     * Reads a file from a Context.getDir folder as text in the default charset, with no
     * decryption. It pairs with SavePrivateFile, and gives "" when the file is missing or
     * unreadable.
     */
    public static String ReadPrivateFile(Context context, String dirName, String filename) {
        try {
            ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
            File filePath = new File(dirFile, filename);
            FileInputStream instr = new FileInputStream(filePath);
            while (true) {
                int len = instr.read(buffer);
                if (len != -1) {
                    stringBuffer.write(buffer, 0, len);
                } else {
                    instr.close();
                    return stringBuffer.toString();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * Same location as ReadFile, but the bytes are not decrypted. It reads what SavePlainFileToSD
     * writes into the user folder.
     */
    public static String ReadplainFile(Context context, String filename) {
        String settings = "";
        try {
            File file = new File(GetFilelocation(context, FileType.Settings) + "/" + filename + ".im");
            if (file.exists()) {
                FileInputStream ins = new FileInputStream(file);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                settings = new String(outstr.toByteArray());
                ins.close();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return settings;
    }

    /**
     * Clears everything under getFilesDir()/files except each hst.im.
     */
    public static void RemoveAllFile(Context context) {
        try {
            File file = new File(context.getFilesDir() + "/files");
            RemoveSubFiles(file);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Clears one FileType folder; types without a case clear the whole user folder. Only SaveQ,
     * ReportTemp and the two lookup types have their own folder here.
     */
    public static void RemoveAllFile(Context context, FileType filetype, String subFoldername) {
        try {
            String path = context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder;
            switch (filetype) {
                case SaveQ:
                    path = path + "/sq";
                    break;
                case ReportTemp:
                    path = path + "/tmp/rpt/" + subFoldername + "/";
                    break;
                case DataLookUp:
                case FilterLookup:
                    path = path + "/ext/" + subFoldername;
                    break;
                default:
                    break;
            }
            File file = new File(path);
            RemoveSubFiles(file);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Same wipe as the one-argument overload, but it also keeps every file named excludefilenmae.
     * The result is false if a file could not be deleted or anything threw.
     */
    public static boolean RemoveAllFile(Context context, String excludefilenmae) {
        try {
            File file = new File(context.getFilesDir() + "/files");
            return RemoveSubFilesExcept(file, excludefilenmae);
        } catch (Exception e) {
            Logger.Log(e);
            return false;
        }
    }

    /**
     * Clears the folder as RemoveSubFiles does, keeping hst.im and each file named
     * excludefilename, and its folders. Returns false when a file could not be deleted.
     */
    private static boolean RemoveSubFilesExcept(File filePath, String excludefilename) {
        boolean removed = true;
        for (File file : filePath.listFiles()) {
            if (file.isDirectory()) {
                removed &= RemoveSubFilesExcept(file, excludefilename);
                file.delete();
            } else if (!file.getName().equals("hst.im") && !file.getName().equals(excludefilename)) {
                removed &= file.delete();
            }
        }
        return removed;
    }

    /**
     * Deletes "<filename>.im". SaveQ looks in the user folder's "sq" subfolder; every other type
     * looks in the user folder itself. The delete result is not reported.
     */
    public static void RemoveFile(Context context, FileType filetype, String filename) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder);
            switch (filetype) {
                case SaveQ:
                    file = new File(file.getPath() + "/sq");
                    break;
                default:
                    break;
            }
            new File(file, filename + ".im").delete();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Deletes "<filename>.im" at the top of the user folder.
     */
    public static void RemoveFile(Context context, String filename) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder, filename + ".im");
            file.delete();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Deletes a file or an empty folder by full path.
     */
    public static void RemoveFilePath(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Walks the tree depth-first and deletes matching files. With an empty extension it deletes
     * everything, and a folder goes as well once its contents are gone.
     */
    public static void RemoveFilesFromDir(File filePath, String extension) {
        if (filePath.exists()) {
            File[] listOfFiles = filePath.listFiles();
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].exists() && listOfFiles[i].isDirectory()) {
                    RemoveFilesFromDir(listOfFiles[i], extension);
                }
                if (listOfFiles[i].exists()) {
                    if (!extension.equals("")) {
                        Log.d("TEST_S", "File path : " + listOfFiles[i].getPath());
                        // Example: extension ".pdf" and entry ".../x/report.pdf" give "pdf", so
                        // ".pdf" matches and the file is deleted. A folder name has no extension,
                        // so with a non-empty extension its folders are kept.
                        if (!extension.equals("." + MimeTypeMap.getFileExtensionFromUrl(listOfFiles[i].toString()))) {
                            continue;
                        }
                    }
                    listOfFiles[i].delete();
                }
            }
            return;
        }
        Log.d("TEST_S", "Directory not exists");
    }

    /**
     * Clears the tree depth-first, but any hst.im stays. Its parent folders then fail
     * File.delete() because they are not empty, so the host file keeps its path.
     */
    public static void RemoveSubFiles(File filePath) {
        try {
            for (File file : filePath.listFiles()) {
                if (file.isDirectory()) {
                    RemoveSubFiles(file);
                    file.delete();
                }
                // The host file is kept
                if (file.isFile() && !file.getName().equals("hst.im")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Deletes every file with this exact name at any depth. listFiles() gives null for a missing
     * folder, which throws here; RemoveWildCardFiles catches that.
     */
    private void RemoveSubFiles(File filePath, String filename) {
        File[] files = filePath.listFiles();
        if (files.length > 0) {
            for (File file : files) {
                if (file.isFile() && file.getName().equals(filename)) {
                    file.delete();
                } else if (file.isDirectory()) {
                    RemoveSubFiles(file.getAbsoluteFile(), filename);
                }
            }
        }
    }

    /**
     * Deletes entries in the user folder's "temp" subfolder by age. The result is always "".
     */
    public static String RemoveTempFile(Context context) {
        try {
            File[] fileList = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/temp/").listFiles();
            Date todaydate = new Date();
            for (File file : fileList) {
                // Delete files older than 7 days
                if ((int) ((todaydate.getTime() - file.lastModified()) / 86400000L) > 7) {
                    file.delete();
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the cache dir and returns its absolute path,
     * or "" on failure.
     */
    public static String SaveFileToCache(Context context, Bitmap imgBody) {
        String fileUrl = "";
        try {
            String root = context.getCacheDir().getAbsolutePath();
            // "hh" is the 12-hour clock and the stamp has second resolution. The six random
            // characters added next lower the chance that two files get the same name.
            String fileName = new SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().getTime());
            fileName = (String) TextUtils.concat(getRandomString(6), "_", fileName + ".jpeg");
            File newCacheimage = new File(root, File.separator + fileName);
            FileOutputStream Imagefos = new FileOutputStream(newCacheimage);
            imgBody.compress(Bitmap.CompressFormat.JPEG, 100, Imagefos);
            Imagefos.close();
            fileUrl = newCacheimage.getAbsolutePath();
        } catch (Exception e) {
            Logger.error(e);
        }
        return fileUrl;
    }

    /**
     * Serializes and encrypts an object into the shared settings root rather than the user folder,
     * creating the folder first.
     */
    public static void SaveFileToRoot(Context context, String filename, Object obtMobDatas) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/");
            if (!file.exists()) {
                file.mkdirs();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(bos);
            obs.writeObject(obtMobDatas);
            byte[] plainText = bos.toByteArray();
            obs.close();
            bos.close();
            byte[] cipherText = encrypt(plainText);
            // The file is written only when encrypt returned bytes.
            if (cipherText.length > 0) {
                File textfile = new File(file, filename + ".im");
                BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(textfile));
                bfout.write(cipherText);
                bfout.flush();
                bfout.close();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Serializes and encrypts an object into the FileType folder. It returns the written path, or
     * "" on failure or when nothing was written.
     */
    public static String SaveFileToSD(Context context, String filename, Object obtMobDatas, FileType filetype) {
        String path = "";
        try {
            String downloadPath = GetFilelocation(context, filetype);
            File file = new File(downloadPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(bos);
            obs.writeObject(obtMobDatas);
            byte[] plainText = bos.toByteArray();
            obs.close();
            bos.close();
            byte[] cipherText = encrypt(plainText);
            if (cipherText.length > 0) {
                File textfile = new File(downloadPath, filename + ".im");
                BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(textfile));
                bfout.write(cipherText);
                bfout.flush();
                bfout.close();
                path = textfile.getPath();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return path;
    }

    /**
     * Serializes and encrypts an object into the user folder itself.
     */
    public static void SaveFileToSD(Context context, String filename, Object obtMobDatas) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(bos);
            obs.writeObject(obtMobDatas);
            byte[] plainText = bos.toByteArray();
            obs.close();
            bos.close();
            byte[] cipherText = encrypt(plainText);
            if (cipherText.length > 0) {
                File textfile = new File(file, filename + ".im");
                BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(textfile));
                bfout.write(cipherText);
                bfout.flush();
                bfout.close();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Subfolders for this writer: SaveQ goes to "sq" with no subfolder; the two lookup types go to
     * "ext/<sub>"; GCMQ goes to "gcm/<sub>"; GCMMSG goes to "gcmmsg/<sub>"; ReportTemp goes to
     * "tmp/rpt/<sub>"; ASave goes to "cache/<sub>". Other types go to the user folder.
     * ReadObjectFile must use the same mapping to find the file.
     */
    public static void SaveFileToSD(Context context, String filename, Object obtMobDatas, FileType filetype, String subFoldername) {
        try {
            String path = context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder;
            switch (filetype) {
                case SaveQ:
                    path = path + "/sq/";
                    break;
                case DataLookUp:
                case FilterLookup:
                    path = path + "/ext/" + subFoldername + "/";
                    break;
                case GCMQ:
                    path = path + "/gcm/" + subFoldername + "/";
                    break;
                case GCMMSG:
                    path = path + "/gcmmsg/" + subFoldername + "/";
                    break;
                case ReportTemp:
                    path = path + "/tmp/rpt/" + subFoldername + "/";
                    break;
                case ASave:
                    path = path + "/cache/" + subFoldername + "/";
                    break;
                default:
                    break;
            }
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(bos);
            obs.writeObject(obtMobDatas);
            byte[] plainText = bos.toByteArray();
            obs.close();
            bos.close();
            byte[] cipherText = encrypt(plainText);
            if (cipherText.length > 0) {
                File textfile = new File(path, filename + ".im");
                BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(textfile));
                bfout.write(cipherText);
                bfout.flush();
                bfout.close();
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Encrypts the text's default-charset bytes and writes them to "<filename>.im" in the user
     * folder, replacing any earlier content.
     */
    public static void SaveFileToSD(Context context, String filename, String settings) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, filename + ".im");
            FileOutputStream fout = new FileOutputStream(file);
            BufferedOutputStream bfout = new BufferedOutputStream(fout);
            byte[] input = encrypt(settings.getBytes());
            bfout.write(input);
            bfout.flush();
            fout.close();
            bfout.close();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Encrypted text into a FileType folder. CustomData shares "ext/<sub>" with the lookup types
     * here, and types without a case go to the user folder.
     */
    public static void SaveFileToSD(Context context, String filename, String settings, FileType filetype, String subFoldername) {
        try {
            String path = context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder;
            switch (filetype) {
                case SaveQ:
                    path = path + "/sq/";
                    break;
                case DataLookUp:
                case FilterLookup:
                case CustomData:
                    path = path + "/ext/" + subFoldername + "/";
                    break;
                default:
                    break;
            }
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path, filename + ".im");
            // Any old file is removed before the new one is written.
            file.delete();
            FileOutputStream fout = new FileOutputStream(file);
            BufferedOutputStream bfout = new BufferedOutputStream(fout);
            byte[] input = encrypt(settings.getBytes());
            bfout.write(input);
            bfout.flush();
            fout.close();
            bfout.close();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Writes plain text, without encryption, to files/log/<filename>.im and overwrites it each
     * time. That folder sits outside the settings tree.
     */
    public static void SaveLogFileToSD(Context context, String filename, String settings) {
        try {
            File file = new File(context.getFilesDir() + "/files/log");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, filename + ".im");
            BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(file));
            bfout.write(settings.getBytes());
            bfout.flush();
            bfout.close();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Plain text into a subfolder of the user folder. With isAppend the text goes after the
     * existing content; otherwise the file is replaced.
     */
    public static void SavePlainFileToSD(Context context, String filename, String subFolder, String settings, boolean isAppend) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/" + subFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, filename + ".im");
            if (!isAppend) {
                file.delete();
            }
            BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(file, isAppend));
            bfout.write(settings.getBytes());
            bfout.flush();
            bfout.close();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Same as the overload above, but writes into the user folder itself. ReadplainFile reads
     * these files.
     */
    public static void SavePlainFileToSD(Context context, String filename, String settings, boolean isAppend) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, filename + ".im");
            if (!isAppend) {
                file.delete();
            }
            BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(file, isAppend));
            bfout.write(settings.getBytes());
            bfout.flush();
            bfout.close();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Unlike most methods here, failures propagate to the caller. The write is refused unless free
     * space on the files dir's volume is greater than the content's byte count in the default
     * charset; equal counts also throw.
     */
    public static void SavePrivateFile(Context context, String dirName, String filename, String content) throws Exception {
        if (context.getFilesDir().getFreeSpace() <= ((long) content.getBytes().length)) {
            throw new Exception("Free space is not enough");
        }
        File filePath = new File(context.getDir(dirName, Context.MODE_PRIVATE), filename);
        FileOutputStream outstr = new FileOutputStream(filePath);
        outstr.write(content.getBytes());
        outstr.close();
    }

    /**
     * Writes text in the default charset to a newly named cache file and returns its path, or ""
     * on failure. The extension is given without a dot, for example "txt".
     */
    public static String SaveStringToCache(Context context, String content, String extension) {
        String fileUrl = "";
        try {
            String root = context.getCacheDir().getAbsolutePath();
            String fileName = new SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().getTime());
            fileName = (String) TextUtils.concat(getRandomString(6), "_", fileName + "." + extension);
            File newCacheImage = new File(root, File.separator + fileName);
            FileOutputStream Imagefos = new FileOutputStream(newCacheImage);
            Imagefos.write(content.getBytes());
            Imagefos.close();
            fileUrl = newCacheImage.getAbsolutePath();
        } catch (Exception e) {
            Logger.error(e);
        }
        return fileUrl;
    }

    /**
     * Encrypts text into the cache dir's temp folder, using the file name exactly as given with no
     * ".im" added. ReadTempFile reads it back.
     */
    public static void SaveTempFile(Context context, String filename, String settings) {
        try {
            File file = new File(context.getCacheDir() + "/files/settings/" + imobiClient.UserFolder + "/temp/");
            if (!file.exists()) {
                file.mkdirs();
            }
            byte[] cipherText = encrypt(settings.getBytes());
            if (cipherText.length > 0) {
                File textfile = new File(file, filename);
                BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(textfile));
                bfout.write(cipherText);
                bfout.flush();
                bfout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetKey(Context context) {
        try {
            InputStream rawInput = context.getResources().openRawResource(R.raw.imobs);
            byte[] key = new byte[rawInput.available()];
            while (rawInput.read(key) != -1) {
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Copies sourcePath/src to destnpath/destn, creating the destination folder first. Paths are
     * joined with "/", so folders are passed without a trailing separator. The result is true on
     * success and false after logging any failure.
     */
    public static boolean copyFile(String sourcePath, String src, String destnpath, String destn) {
        try {
            File nFile = new File(destnpath);
            if (!nFile.exists()) {
                nFile.mkdirs();
            }
            InputStream in = new FileInputStream(sourcePath + "/" + src);
            OutputStream out = new FileOutputStream(destnpath + "/" + destn);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            Logger.error(e);
            return false;
        } catch (Exception e2) {
            Logger.error(e2);
            return false;
        }
    }

    /**
     * Decrypts with imobikey, using the provider's default mode and padding for the plain name
     * "AES". On any failure, such as bytes that were never encrypted, the input comes back
     * unchanged and nothing is logged.
     */
    private static byte[] decrypt(byte[] encrypted) {
        byte[] result = encrypted;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(imobikey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            result = cipher.doFinal(result);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Encrypts with the same key and cipher name as decrypt, so what it writes can be read back
     * there. On failure it logs and returns the input.
     */
    private static byte[] encrypt(byte[] plain) {
        byte[] result = plain;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(imobikey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            result = cipher.doFinal(result);
        } catch (Exception e) {
            Logger.Log(e);
        }
        return result;
    }

    /**
     * Each position is drawn on its own from 36 symbols, so six positions allow 36^6 (about 2.18
     * billion) strings.
     */
    private static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Copy followed by deleting the source, joined the same way as copyFile. The delete result is
     * not checked, so true can come back even if the source remains.
     */
    public static boolean moveFile(String sourcePath, String src, String destnpath, String destn) {
        Exception ex;
        try {
            File nFile = new File(destnpath);
            if (!nFile.exists()) {
                nFile.mkdirs();
            }
            InputStream in = new FileInputStream(sourcePath + "/" + src);
            OutputStream out = new FileOutputStream(destnpath + "/" + destn);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            new File(sourcePath + "/" + src).delete();
            return true;
        } catch (FileNotFoundException e) {
            ex = e;
            Log.e("tag", e.getMessage());
            Log.e("TEST_S", "FILE move " + ex.getMessage());
            Logger.error(ex);
            return false;
        } catch (Exception e2) {
            ex = e2;
            Log.e("tag", ex.getMessage());
            Log.e("TEST_S", "FILE move " + ex.getMessage());
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Walks the whole external storage from its root, looking for old installer files.
     */
    public void DeleteAllImobiApks() {
        try {
            DeletAllApks(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Deletes non-".im" files from the shared "sq/mg" folder, which sits under the settings root
     * and not a user folder. Files ending in ".im" are kept.
     */
    public void DeleteAllunSavedImages(Context contxt) {
        try {
            File[] files = new File(contxt.getFilesDir() + "/files/settings/sq/mg").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.getName().endsWith(".im")) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Adds up file sizes recursively. Any entry that is not an existing folder adds File.length(),
     * which is 0 for a missing file.
     */
    public long GetDirectorySize(File dir) {
        long length = 0;
        try {
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    if (file.exists() && file.isDirectory()) {
                        length += GetDirectorySize(file);
                    } else {
                        length += file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Returns paths of non-empty ".im" files in the user folder's "gcm" subfolder. A missing
     * folder gives an empty list.
     */
    public ArrayList<String> ReadAllGCMUpdates(Context context) {
        ArrayList<String> gcmFiles = new ArrayList();
        try {
            File[] filelist = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/gcm/").listFiles();
            // The body runs only for a non-null, non-empty listing.
            if (!(filelist == null || filelist.length <= 0 || filelist.length <= 0)) {
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].length() > 0 && filelist[i].getName().endsWith(".im")) {
                        gcmFiles.add(filelist[i].getPath());
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return gcmFiles;
    }

    /**
     * Returns paths of non-empty files in the user folder's "jsq" subfolder, most recent first.
     */
    public ArrayList<String> ReadAllJsonSaveQFiles(Context context) {
        ArrayList<String> listFiles = new ArrayList();
        try {
            File[] filelist = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/jsq").listFiles();
            // Newest first
            Arrays.sort(filelist, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    if (object1.lastModified() > object2.lastModified()) {
                        return -1;
                    }
                    if (object1.lastModified() < object2.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Only non-empty regular files are listed, in the sorted order.
            if (!(filelist == null || filelist.length <= 0 || filelist.length <= 0)) {
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].length() > 0 && filelist[i].isFile()) {
                        listFiles.add(filelist[i].getPath());
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return listFiles;
    }

    /**
     * Collects save-queue paths from two places: top-level "sq_" files in the user folder, then
     * non-empty files in the "sq" folder under the name from imobiClient.getUserid(). If either
     * listing is null the loop throws, and the list gathered so far is returned.
     */
    public ArrayList<String> ReadAllSaveQFiles(Context context) {
        ArrayList<String> filesList = new ArrayList();
        try {
            FileFilter filter = new SaveFileFilter();
            File[] filelist = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder).listFiles(filter);
            if (filelist.length > 0) {
                for (File path : filelist) {
                    filesList.add(path.getPath());
                }
            }
            File[] filelist2 = new File(context.getFilesDir() + "/files/settings/" + imobiClient.getUserid() + "/sq").listFiles();
            if (filelist2.length > 0) {
                for (int i = 0; i < filelist2.length; i++) {
                    if (filelist2[i].length() > 0 && filelist2[i].isFile()) {
                        filesList.add(filelist2[i].getPath());
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return filesList;
    }

    /**
     * Returns paths of non-empty ".im" images in the user folder's "sq/mg" subfolder.
     */
    public ArrayList<String> ReadAllSaveQImageFiles(Context context) {
        ArrayList<String> gcmFiles = new ArrayList();
        try {
            File[] filelist = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/sq/mg/").listFiles();
            if (!(filelist == null || filelist.length <= 0 || filelist.length <= 0)) {
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].length() > 0 && filelist[i].getName().endsWith(".im")) {
                        gcmFiles.add(filelist[i].getPath());
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return gcmFiles;
    }

    /**
     * Returns paths of non-empty ".im" files in the user folder's "trk" subfolder, the TrackInfo
     * location.
     */
    public ArrayList<String> ReadAllTrackSaveData(Context _context) {
        ArrayList<String> gcmFiles = new ArrayList();
        try {
            File[] filelist = new File(_context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder + "/trk/").listFiles();
            if (!(filelist == null || filelist.length <= 0 || filelist.length <= 0)) {
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].length() > 0 && filelist[i].getName().endsWith(".im")) {
                        gcmFiles.add(filelist[i].getPath());
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return gcmFiles;
    }

    /**
     * Reads and decrypts a file written by SaveTempFile. Missing files and failures give an empty
     * FileInfo.
     */
    public FileInfo ReadTempFile(Context context, String filename) {
        FileInfo objfileInfo = new FileInfo();
        try {
            File file = new File(context.getCacheDir() + "/files/settings/" + imobiClient.UserFolder + "/temp/");
            File textfile = new File(file, filename);
            if (textfile.exists()) {
                objfileInfo.setLastModified(textfile.lastModified());
                FileInputStream ins = new FileInputStream(textfile);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = ins.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstr.write(buffer, 0, len);
                }
                objfileInfo.setData(new String(decrypt(outstr.toByteArray())));
                ins.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return objfileInfo;
    }

    /**
     * Like ReadAllFiles, but only for top-level names that start with the filter. It also knows
     * the "rl" prefix and records each file's name.
     */
    public ArrayList<IMFileInfo> RealFiles(Context context, String wildCardString) {
        ArrayList<IMFileInfo> files = new ArrayList();
        try {
            FileFilter filter = new SearchFileFilter(wildCardString);
            for (File file : new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder).listFiles(filter)) {
                if (file.isFile()) {
                    String filename = file.getName();
                    String[] fileDetail = filename.split("_");
                    IMFileInfo fileInfo = new IMFileInfo();
                    fileInfo.setmFileName(filename);
                    fileInfo.setType("default");
                    String type;
                    if (fileDetail[0].equals("p")) {
                        type = "page";
                    } else if (fileDetail[0].equals("l")) {
                        type = "lookup";
                    } else if (fileDetail[0].equals("ld")) {
                        type = "lookupdetails";
                    } else if (fileDetail[0].equals("s")) {
                        type = "settings";
                    } else if (fileDetail[0].equals("sc")) {
                        type = "savecache";
                    } else if (fileDetail[0].equals("sq")) {
                        type = "saveq";
                    } else if (fileDetail[0].equals("rl")) {
                        type = "removelist";
                    } else {
                        continue;
                    }
                    fileInfo.setType(type);
                    String id = "0";
                    if (fileDetail.length > 1) {
                        id = fileDetail[1].replaceAll(".im", "");
                    }
                    fileInfo.setId(id);
                    fileInfo.setLastModified(GetLastModified(file));
                    FileInputStream ins = new FileInputStream(file);
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = ins.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        outstr.write(buffer, 0, len);
                    }
                    byte[] datas = decrypt(outstr.toByteArray());
                    // The "rl" (removelist) files are serialized objects too, so they are read the
                    // same way as the lookup files.
                    if (fileDetail[0].equals("ld") || fileDetail[0].equals("l") || fileDetail[0].equals("rl")) {
                        try {
                            ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                            ObjectInput in = new ObjectInputStream(bis);
                            Object object = in.readObject();
                            in.close();
                            bis.close();
                            fileInfo.setMobject(object);
                        } catch (Exception e) {
                            Logger.Log(e);
                        }
                    } else {
                        fileInfo.setSettings(new String(datas));
                    }
                    files.add(fileInfo);
                    outstr.close();
                    ins.close();
                }
            }
        } catch (Exception e2) {
            Logger.Log(e2);
        }
        return files;
    }

    /**
     * Deletes a whole tree depth-first, with no file kept. The folder passed in stays.
     */
    public void RemoveAllFiles(File filePath) {
        if (filePath.exists()) {
            for (File file : filePath.listFiles()) {
                if (file.exists() && file.isDirectory()) {
                    RemoveAllFiles(file);
                }
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * First deletes top-level user-folder files whose names start with wildCardString. Then it
     * deletes files named exactly wildCardString + ".im" at every depth. For "p_", the first step
     * removes "p_1.im" and "p_22.im"; the second removes only "p_.im" files.
     */
    public void RemoveWildCardFiles(Context context, String wildCardString) {
        try {
            File file = new File(context.getFilesDir() + "/files/settings/" + imobiClient.UserFolder);
            FileFilter filter = new SearchFileFilter(wildCardString);
            File[] files = file.listFiles(filter);
            if (files.length > 0) {
                for (File temp : files) {
                    if (temp.isFile()) {
                        temp.delete();
                    }
                }
            }
            RemoveSubFiles(file, wildCardString + ".im");
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Encrypted text into a FileType folder. It returns the written path, and unlike the static
     * writers it throws IMobiException on failure.
     */
    public String SaveFileToSD(Context context, FileType filetype, String filename, String settings) throws IMobiException {
        try {
            String downloadPath = GetFilelocation(context, filetype);
            File file = new File(downloadPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, filename + ".im");
            file.delete();
            FileOutputStream fout = new FileOutputStream(file);
            BufferedOutputStream bfout = new BufferedOutputStream(fout);
            byte[] input = encrypt(settings.getBytes());
            bfout.write(input);
            bfout.flush();
            fout.close();
            bfout.close();
            return file.getPath();
        } catch (Exception e) {
            Logger.Log(e);
            throw new IMobiException(e.getMessage());
        } catch (Error e) {
            throw new IMobiException(e.getMessage());
        }
    }
}
