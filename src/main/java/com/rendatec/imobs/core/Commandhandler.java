/*
 * Interprets command strings and XML command messages and dispatches them to cache, session, file,
 * location and server operations. XML messages go through Execute(String), which parses each one
 * on a new thread in CommandRunnable and acts only when its imei attribute equals the device value
 * from SystemInfo; ExecuteCommand then switches on the type named by the cmd attribute. Plain
 * command lists such as "sum:2:3#getsession:user" go through GetCommands, with '#' between
 * commands and ':' between parameters. ExecuteCommandsAndReplace substitutes their results into
 * bracketed parts of a text. One shared instance from GetInstance holds the SessionHandler, and
 * the static context is used for lookups and files.
 */
package com.rendatec.imobs.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.Util.WebCommandHandlerHelper;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.Menudata;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.session.SessionHandler;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Commandhandler {

    /**
     * The single shared instance, created lazily by GetInstance.
     */
    private static Commandhandler commandhandler = null;
    /**
     * Static, so it keeps the context of the call that created the instance; lookup refreshes and
     * file reads and writes all go through it.
     */
    private static Context context;
    private SessionHandler mSessionHandler;

    private Commandhandler(Context context) {
        this.mSessionHandler = SessionHandler.GetInstance(context);
        this.context = context;
    }

    /**
     * Carries one raw XML message to a background thread, so parsing and the resulting command
     * never run on the caller's thread.
     */
    final class CommandRunnable implements Runnable {

        private String m_data;

        public CommandRunnable(String data) {
            this.m_data = data;

        }

        /**
         * Any parse error or missing attribute is caught below and logged, so a bad message is
         * dropped without reaching the caller.
         */
        public void run() {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Refuse DTDs so command payloads cannot pull in external entities
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // A parser that lacks the feature above throws here, and the fallback at least
                    // leaves entity references unexpanded.
                    factory.setExpandEntityReferences(false);
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource src = new InputSource();
                src.setCharacterStream(new StringReader(m_data));
                Document doc = builder.parse(src);
                // Only the root element's attributes are read here; the whole root node is handed
                // on to ExecuteCommand.
                Node mainnode = doc.getDocumentElement();
                NamedNodeMap datanodes = mainnode.getAttributes();
                // A message that lacks cmd or imei, or whose imei names a different device, is
                // ignored without logging. Example: with cmd="refreshpage", id="5" and a matching
                // imei, RefreshPage("5") runs.
                if ((datanodes.getNamedItem("cmd") != null) && (datanodes.getNamedItem("imei") != null) && (datanodes.getNamedItem("imei").getNodeValue().equals(SystemInfo.GetInstance(null).GetImieNo()))) {
                    CommandType type = GetCommand(datanodes.getNamedItem("cmd").getNodeValue());
                    ExecuteCommand(type, mainnode);

                }
            } catch (Exception e) {
                Logger.Log(e);
            }
        }

    }

    /**
     * Fetches the cached lookup named by the message id and lets it add entries from the XML node.
     * A null lookup from the cache throws, and the error is logged here.
     */
    private void AddLookup(String lkpname, Node datanodes, String name) {
        try {

            IMobi_lookup lookup = CacheManager.GetInstance(null).Getlookup(lkpname);
            lookup.AddLookup(lkpname, datanodes);

        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    private void ClearSession() {
        this.mSessionHandler.ClearSession();
    }

    /**
     * cmdparam[1] is the lookup name and cmdparam[2] is the item id; their [fieldid] and [itemid]
     * placeholders are filled in first. Example: "deletelookup:lk_[fieldid]:[itemid]" with fieldid
     * "7" and itemid "42" deletes item "42" from "lk_7".
     */
    private void DeleteLookup(String[] cmdparam, String fieldid, String itemid, String fieldvalue) {
        try {
            String name = cmdparam[1];
            String id = cmdparam[2];
            name = name.replaceAll("\\[fieldid\\]", fieldid);
            id = id.replaceAll("\\[itemid\\]", itemid);
            IMobi_lookup lookup;
            CacheManager mn = CacheManager.GetInstance(null);
            // A non-empty field value selects the filtered lookup for that field instead of the
            // named one. fieldvalue must not be null.
            if (fieldvalue.length() > 0) {
                lookup = mn.GetFilterlookup(fieldid, fieldvalue);
            } else {
                lookup = mn.Getlookup(name);
            }
            if (lookup != null) {
                lookup.DeleteLookup(context, name, id);
            }
            // The cached item is removed whether or not a lookup object was found.
            mn.DeleteLookupItem(name, id);

        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * The id attribute, or "0" when it is absent, is the target of the lookup, page and removal
     * commands below.
     */
    private void ExecuteCommand(CommandType type, Node mainnode) {
        try {
            String id = GetIdValue(mainnode);
            switch (type) {
                case AddLookup:
                    String lookuptype = GetKeyValue(mainnode, "type");
                    AddLookup(id, mainnode, lookuptype);
                    break;
                case DeleteLookup:
                    break;
                case RefreshLookup:
                    RefreshLookup(id);
                    break;
                case RefreshPage:
                    RefreshPage(id);
                    break;
                case RefreshALL:
                    RefreshAll();
                    break;
                case RemoveLoookup:
                    RemoveLookup(id);
                    break;
                case RemovePage:
                    RemovePage(id);
                    break;
                case SystemInfo:
                    SendSystemInfo();
                    break;
                case SaveLocation:
                    break;
                case Removeallsettings:
                    RemoveAllSettings();
                    break;
                case GetDistance:
                    break;
                case UnlockGPS:
                    UnlockGPS(mainnode);
                    break;
                case Default:
                    break;
                // The path comes from the name attribute, or is an empty string when that
                // attribute is missing.
                case RemoveFile:
                    String filename = this.GetKeyValue(mainnode, "name");
                    this.RemoveFile(filename);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Adds two integers given as text; if either fails to parse, the first value is returned
     * unchanged. Example: "2" and "3" give "5", while "a" and "3" give "a". Sums past
     * Integer.MAX_VALUE wrap around.
     */
    private String ExecuteSum(String strval, String sumval) {
        String result = strval;
        try {
            int summ = Integer.parseInt(strval) + Integer.parseInt(sumval);
            result = Integer.toString(summ);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the attribute's value, or an empty string when the root element lacks it.
     */
    private String GetKeyValue(Node mainnode, String key) {
        String result = "";
        NamedNodeMap datanodes = mainnode.getAttributes();
        if (datanodes.getNamedItem(key) != null)
            result = datanodes.getNamedItem(key).getNodeValue();
        return result;
    }

    private String GetIdValue(Node mainnode) {
        String id = "0";
        NamedNodeMap datanodes = mainnode.getAttributes();
        if (datanodes.getNamedItem("id") != null)
            id = datanodes.getNamedItem("id").getNodeValue();
        return id;
    }

    /**
     * Matching ignores case using the default locale; an unknown name gives Default and a null
     * name throws. Example: "RefreshAll" lowers to "refreshall" and maps to RefreshALL, while
     * "setf" maps to setField. Names must match exactly as spelled below, such as "removeloookup"
     * and "deletemesagelookup".
     */
    public static CommandType GetCommand(String command) {
        CommandType result = CommandType.Default;
        if (command.toLowerCase(Locale.getDefault()).equals("deletelookup")) {
            result = CommandType.DeleteLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("refreshlookup")) {
            result = CommandType.RefreshLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("refreshpage")) {
            result = CommandType.RefreshPage;
        } else if (command.toLowerCase(Locale.getDefault()).equals("refreshall")) {
            result = CommandType.RefreshALL;
        } else if (command.toLowerCase(Locale.getDefault()).equals("removeloookup")) {
            result = CommandType.RemoveLoookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("removepage")) {
            result = CommandType.RemovePage;
        } else if (command.toLowerCase(Locale.getDefault()).equals("removeallsettings")) {
            result = CommandType.Removeallsettings;
        } else if (command.toLowerCase(Locale.getDefault()).equals("unlockgps")) {
            result = CommandType.UnlockGPS;
        } else if (command.toLowerCase(Locale.getDefault()).equals("addlookup")) {
            result = CommandType.AddLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("deletemesagelookup")) {
            result = CommandType.DeleteMesageLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("refreshmesagelookup")) {
            result = CommandType.RefreshMesageLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("removefile")) {
            result = CommandType.RemoveFile;
        } else if (command.toLowerCase(Locale.getDefault()).equals("systeminfo")) {
            result = CommandType.SystemInfo;
        } else if (command.toLowerCase(Locale.getDefault()).equals("savelocation")) {
            result = CommandType.SaveLocation;
        } else if (command.toLowerCase(Locale.getDefault()).equals("getdistance")) {
            result = CommandType.GetDistance;
        } else if (command.toLowerCase(Locale.getDefault()).equals("setsession")) {
            result = CommandType.SetSession;
        } else if (command.toLowerCase(Locale.getDefault()).equals("getsession")) {
            result = CommandType.GetSession;
        } else if (command.toLowerCase(Locale.getDefault()).equals("clearsession")) {
            result = CommandType.ClearSession;
        } else if (command.toLowerCase(Locale.getDefault()).equals("getlookup")) {
            result = CommandType.GetLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("setf")) {
            result = CommandType.setField;
        } else if (command.toLowerCase(Locale.getDefault()).equals("savefile")) {
            result = CommandType.SaveFile;
        } else if (command.toLowerCase(Locale.getDefault()).equals("readfile")) {
            result = CommandType.ReadFile;
        } else if (command.toLowerCase(Locale.getDefault()).equals("execute")) {
            result = CommandType.Execute;
        } else if (command.toLowerCase(Locale.getDefault()).equals("refreshdatalookup")) {
            result = CommandType.RefreshDataLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("getdatalookup")) {
            result = CommandType.GetDataLookup;
        } else if (command.toLowerCase(Locale.getDefault()).equals("sum")) {
            result = CommandType.Sum;
        }

        return result;
    }

    /**
     * Runs each '#'-separated command in order and returns the value of the last command that
     * produces one, or "" if none does. Example: "sum:2:3#getsession:user" first yields "5", then
     * the session value for "user" replaces it. A command with too few ':' parameters throws,
     * which skips all remaining commands and returns whatever result was set before.
     */
    private String GetCommands(String commandslist, String fieldid, String itemid, String fieldvalue) {
        String result = "";
        try {
            String[] usercommands = commandslist.split("#");
            for (int i = 0; i < usercommands.length; i++) {
                String[] commandparam = usercommands[i].split(":");
                if (commandparam.length > 0) {
                    CommandType type = GetCommand(commandparam[0]);
                    switch (type) {
                        case DeleteLookup:
                            DeleteLookup(commandparam, fieldid, itemid, fieldvalue);
                            break;
                        case RefreshLookup:
                            RefreshLookup(commandparam[1]);
                            break;
                        case SaveLocation:
                            SaveLocation(commandparam);
                            break;
                        case GetDistance:
                            result = GetDistace(commandparam);
                            break;
                        case GetSession:
                            result = GetSession(commandparam[1]);
                            break;
                        case ClearSession:
                            ClearSession();
                            break;
                        case RefreshDataLookup:
                            RefreshDataLookup(commandparam[1]);
                            break;
                        case GetDataLookup:
                            // Expects four parameters after the command name, passed on in order
                            // to GetDataLookup.
                            result = GetDataLookup(commandparam[1], commandparam[2], commandparam[3], commandparam[4]);
                            break;
                        case Sum:
                            result = ExecuteSum(commandparam[1], commandparam[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return result;
    }

    /**
     * Passes the four parameters unchanged to the web command handler obtained for the stored
     * context and returns its answer.
     */
    private String GetDataLookup(String cachename, String fieldname, String fieldval, String returnfield) {
        String result = "";
        WebCommandHandler2 webClient = WebCommandHandlerHelper.Companion.getInstance(context);
        result = webClient.GetDataLookupValue(cachename, fieldname, fieldval, returnfield);
        return result;
    }

    /**
     * commandparam[1] lists saved location names separated by '|'. Each name is read from the
     * "sl_" file that SaveLocation writes as "latitude|longitude|expiry". An entry is measured
     * from the current position only if its expiry is still in the future and both its stored
     * coordinates are above zero. Each qualifying entry overwrites the result, so the last one
     * listed wins, and "" means none qualified.
     */
    private String GetDistace(String[] commandparam) {
        String result = "";
        double mylatitude = imobiClient.getLatitude();
        double mylongitude = imobiClient.getLongitude();
        String[] commandvals = commandparam[1].split("\\|");
        if (commandvals.length > 0) {
            result = "";
            Date cdate = new Date();
            for (int i = 0; i < commandvals.length; i++) {
                String userinfo = FileManager.ReadFile(context, "sl_" + commandvals[i]);
                if (userinfo.length() > 0) {
                    String[] uservalues = userinfo.split("\\|");
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    try {
                        Date ldate = sdf.parse(uservalues[2]);
                        long tillDate = ldate.getTime();
                        long currentDate = cdate.getTime();

                        if (tillDate > currentDate && Double.valueOf(uservalues[0]) > 0 && Double.valueOf(uservalues[1]) > 0) {
                            double dist = Utility.gps2m(mylatitude, mylongitude, Double.valueOf(uservalues[0]), Double.valueOf(uservalues[1]));
                            // The distance is treated as metres: 2534.7 gives "2.53 Km" and 812.4
                            // gives "812.40 mtr". The decimal separator follows the default
                            // locale.
                            if (dist > 1000) {
                                result = String.format("%.2f Km", dist / 1000);
                            } else {
                                result = String.format("%.2f mtr", dist);
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the session value's text, or "" when nothing is stored under the field.
     */
    private String GetSession(String field) {
        String result = "";
        Object obj = this.mSessionHandler.GetSession(field);
        if (obj != null) {
            result = obj.toString();
        }

        return result;
    }

    /**
     * A null lookup from the cache throws here, which GetCommands catches and logs.
     */
    private void RefreshDataLookup(String cachename) {
        IMobi_lookup lookup =CacheManager.GetInstance(null).GetDatalookup(cachename);
        lookup.Refresh(context);
    }

    /**
     * Returns at once. Each message gets its own new thread, so several messages may run at the
     * same time and finish in any order.
     */
    public void Execute(String data) {
        CommandRunnable runnable = new CommandRunnable(data);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Runs the list with the given field id, item id and field value, which only deletelookup
     * uses; any value produced is not returned.
     */
    public void Execute(String userCommands, String fieldid, String itemid, String fieldvalue) {
        String result = this.GetCommands(userCommands, fieldid, itemid, fieldvalue);
    }

    /**
     * Runs a command list with no field context and returns the last value produced, as in
     * GetCommands.
     */
    public String ExecuteCommands(String userCommands) {

        String result = this.GetCommands(userCommands, "", "", "");
        return result;
    }

    /**
     * Only setsession commands act here, each written as "setsession:key:field" to copy a property
     * of the given menu item into the session. Example: "setsession:menuKey:title" stores the
     * item's caption under "menuKey". Missing parameters throw, stop the remaining commands and
     * are logged.
     */
    public void ExecuteCommands(String Commands, Menuitem menuitem){
        try {
            String[] usercommands = Commands.split("#");
            for (int i = 0; i < usercommands.length; i++) {
                String[] commandparam = usercommands[i].split(":");
                if (commandparam.length > 0) {
                    CommandType type = GetCommand(commandparam[0]);
                    switch (type) {

                        case SetSession:
                            SetMenuSession(commandparam[1],commandparam[2],menuitem);

                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }

    }

    /**
     * The field name is compared without regard to case. Any name other than id, title or name
     * stores nothing.
     */
    private void SetMenuSession(String sessionKey, String field, Menuitem menuitem) {
        if(field.toLowerCase().equals("id")){
            mSessionHandler.SetSession(sessionKey,menuitem.getId());
        }else if(field.toLowerCase().equals("title")){
            mSessionHandler.SetSession(sessionKey,menuitem.getCaption());
        }else if(field.toLowerCase().equals("name")){
            mSessionHandler.SetSession(sessionKey,menuitem.getName());
        }

    }

    /**
     * Each bracketed part is run as a command list, and every occurrence of that bracketed text is
     * replaced with its result. Example: "Total [sum:2:3] items" becomes "Total 5 items", and a
     * command that produces nothing leaves an empty gap. Matching is non-greedy, so each part ends
     * at the first ']'.
     */
    public String ExecuteCommandsAndReplace(String expression) {
        String result = expression;
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find()) {
            String commads = matcher.group(1);
            // Strips any '[' left inside a part. For "[[sum:1:1]" the group is "[sum:1:1", which
            // runs as "sum:1:1" and replaces the whole text with "2".
            String fieldValueaData = commads.replace("[", "").replace("]", "");
            String fieldvalue = ExecuteCommands(fieldValueaData);
            result = result.replace("[" + commads + "]", fieldvalue);
        }
        return result;
    }

    /**
     * Reloads the application settings through the shared client.
     */
    private void RefreshAll() {
        imobiClient mclient = imobiClient.GetInstance(null,null);
        mclient.GetAppSettings(null,true);
    }

    private void RefreshLookup(String lookupname) {
        IMobi_lookup maplookup = CacheManager.GetInstance(null).Getlookup(lookupname);
        maplookup.Refresh(context);
    }

    /**
     * Requests the settings of type "screen" for the given screen id through the shared client.
     */
    private void RefreshPage(String screenid) {
        imobiClient mclient = imobiClient.GetInstance(null,null);
        mclient.GetSettings("screen", screenid);
    }

    /**
     * A failure while removing is logged rather than thrown, so the command handling continues.
     */
    private void RemoveFile(String filename) {
        try {
            FileManager.RemoveFilePath(filename);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    private void RemoveLookup(String lookupname) {
        CacheManager cache = CacheManager.GetInstance(null);
        cache.DeleteLookup(lookupname);
    }

    private void RemovePage(String screenname) {
        CacheManager cache = CacheManager.GetInstance(null);
        cache.DeleteScreen(screenname);
    }

    public void RemoveAllSettings() {
        CacheManager cache = CacheManager.GetInstance(null);
        cache.RemoveAllSettings();
    }

    /**
     * cmdparam[1] names the saved location, and cmdparam[2] is its lifetime written as a count, a
     * space and a unit containing minute, hour or day, tested in that order. Example:
     * "savelocation:home:2 hours" writes "latitude|longitude|now plus two hours" to "sl_home",
     * which GetDistace later reads. An unrecognised unit stores the current time, so the entry has
     * already expired when it is read. A lifetime with no space throws and is logged.
     */
    private void SaveLocation(String[] cmdparam) {
        try {
            String name = "sl_" + cmdparam[1];
            String timeout = cmdparam[2];
            Date dt = new Date();
            Calendar c = Calendar.getInstance();
            if (timeout.toLowerCase().contains("minute")) {
                c.add(Calendar.MINUTE, Integer.parseInt(timeout.substring(0, timeout.indexOf(" "))));
            } else if (timeout.toLowerCase().contains("hour")) {
                c.add(Calendar.HOUR, Integer.parseInt(timeout.substring(0, timeout.indexOf(" "))));
            } else if (timeout.toLowerCase().contains("day")) {
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(timeout.substring(0, timeout.indexOf(" "))));
            }
            dt = c.getTime();

            // This pattern must match the one GetDistace parses, or saved entries will be skipped.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String time = sdf.format(dt.getTime());
            double dlatitude = imobiClient.getLatitude();
            double dlongitude = imobiClient.getLongitude();
            String data = dlatitude + "|" + dlongitude + "|" + time;
            FileManager.SaveFileToSD(context,name, data);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Builds a text report of available memory and of each running process's memory, then sends it
     * through the shared client. Returns the client's result, or false if anything throws.
     */
    public boolean SendSystemInfo() {
        boolean result = false;
        try {
            imobiClient myclient = imobiClient.GetInstance(null,null);
            ActivityManager activityManager = (ActivityManager) myclient.context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

            int[] pids = new int[runningAppProcesses.size()];
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                pids[i] = runningAppProcesses.get(i).pid;
            }
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);

            // Converts bytes to whole megabytes: 1572864000 bytes gives 1500 MB.
            long availableMegs = mi.availMem / 1048576L;
            String meminfo = "Total Avail Memory : " + availableMegs + " MB" + "\n--------------";
            // The returned array follows the order of pids, which lets the loop below pair each
            // process with its memory entry.
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);

            for (int i = 0; i < runningAppProcesses.size(); i++) {
                ActivityManager.RunningAppProcessInfo pInfo = runningAppProcesses.get(i);
                pids[i] = pInfo.pid;
                // getTotalPss is in kilobytes, so dividing by 1024 gives whole megabytes; for
                // example, 51200 gives 50.
                meminfo = meminfo + "\n" + pInfo.processName + " (" + memoryInfoArray[i].getTotalPss() / 1024 + " MB)" + "\n----------------";
            }

            result = myclient.SendSystemInfo(meminfo);
        } catch (Exception e) {
            Logger.Log(e);
        }
        return result;
    }

    /**
     * Requires lookup and id attributes on the root element. A missing one throws and is logged,
     * and nothing is unlocked.
     */
    private void UnlockGPS(Node mainnode) {
        try {
            NamedNodeMap datanodes = mainnode.getAttributes();
            String name = datanodes.getNamedItem("lookup").getNodeValue();
            String id = datanodes.getNamedItem("id").getNodeValue();
            Menudata mdata = Menudata.GetInstance();
            mdata.unlockGPS(name, id);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static Commandhandler GetInstance(Context context) {

        if (commandhandler == null) {
            commandhandler = new Commandhandler(context);
        }
        return commandhandler;
    }

}
