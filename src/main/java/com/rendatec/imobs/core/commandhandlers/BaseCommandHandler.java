package com.rendatec.imobs.core.commandhandlers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.DataUsageManager;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.XMLReader;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.Menudata;
import com.rendatec.imobs.core.data.settings.GcmHeader;
import com.rendatec.imobs.core.data.settings.GcmMsgSetting;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBFieldVersionTrack;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.notification.gcm.GcmIntentService;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.ui.IMFlashActivity;

import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs push and SMS commands and stores, notifies and flashes push messages.
 * <p>
 * A push command body is "refId,code,arg1,arg2…" (a server version check sends several, joined
 * by '#'); code is a CommandType id. SMS bodies carry "[code,arg1,…]" (see SMSCommandHandler).
 * A plain push "message" is an XML command for Commandhandler.Execute.
 */
public class BaseCommandHandler {
    private static final String CHANNEL_ID = "imobi-messages";
    /**
     * Field types whose lookups a screen loads (the dropdown and lookup controls).
     */
    private static final List<String> LOOKUP_TYPES = Arrays.asList("4", "110", "112", "113", "16", "111", "126");

    protected Context context;
    /**
     * Names the files of messages that could not be stored in the database.
     */
    protected int counter;

    public void HandleCommand(String message) {
        Commandhandler.GetInstance(context).Execute(message);
    }

    public void HandleCommand(String command, String refId, String data, String message) {
        ExecuteCommand(command, new String[]{refId, command, message, data});
    }

    public void HandleGCMCommands(String[] commands) {
        for (String command : commands) {
            String[] body = command.split(",");
            if (body.length > 1)
                ExecuteCommand(body[1].trim(), body);
        }
    }

    public void ExecuteCommand(String commandId, String[] body) {
        try {
            int id = Integer.parseInt(commandId.trim());
            for (CommandType type : CommandType.values()) {
                if (type.getValue() == id) {
                    ExecuteCommand(type, body);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Arguments follow the code: body[2] is the first one in a push body.
     */
    protected void ExecuteCommand(CommandType type, String[] body) {
        try {
            switch (type) {
                case RefreshLookup:
                    CacheManager.GetInstance(context).Getlookup(body[2]).Refresh(context);
                    break;
                case RefreshPage:
                    imobiClient.GetInstance(context, null).GetSettings("screen", body[2]);
                    break;
                case RefreshALL:
                    imobiClient.GetInstance(context, null).GetAppSettings(null, true);
                    break;
                case RemoveLoookup:
                    CacheManager.GetInstance(context).DeleteLookup(body[2]);
                    break;
                case RemovePage:
                    DeletePage(body);
                    break;
                case Removeallsettings:
                    CacheManager.GetInstance(context).RemoveAllSettings();
                    break;
                case UnlockGPS:
                    // lookup and item id are the last two values, in push and SMS bodies alike
                    Menudata.GetInstance().unlockGPS(body[body.length - 2], body[body.length - 1]);
                    break;
                case RemoveFile:
                    FileManager.RemoveFilePath(body[2]);
                    break;
                case SystemInfo:
                    Commandhandler.GetInstance(context).SendSystemInfo();
                    break;
                case DeleteMessage:
                    DeleteMessages(body[2]);
                    break;
                case MarkAsRead:
                    ReadAllMessages(body[2]);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Removes the cached screen body[2], so the next visit downloads it again.
     */
    public void DeletePage(String[] body) {
        CacheManager.GetInstance(context).DeleteScreen(body[2]);
    }

    /**
     * Stores a message under its header's settings (keeping the header's newest maxCount), then
     * notifies, raises the message event and flashes it when flagged. Headers the settings do not
     * name are dropped.
     */
    public void HandleMessages(GcmMessage gcmMessage) {
        try {
            GcmMsgSetting msgSetting = GenSettingManager.GetInstance(context).GetGenSettings().getGcmMessage();
            if (msgSetting == null)
                return;
            GcmHeader header = msgSetting.getHeaders().get(gcmMessage.getmHeader());
            if (header != null) {
                boolean flash = "1".equals(gcmMessage.getisFlash());
                if (flash)
                    gcmMessage.setmHasRead("1");
                DBMessage dbMessage = DBMessage.GetInstance(context);
                dbMessage.DeleteMessageByDays(header.getMaxCount(), header.getName());
                String formattedDate = new SimpleDateFormat("yyMMddHHmmssS").format(new Date());
                if (dbMessage.InsertMessage(formattedDate, gcmMessage) > 0) {
                    if (header.HasNotification()) {
                        showNotification(gcmMessage.getmMessage(), gcmMessage.getmHeader());
                        ShowLaucherBadge();
                    }
                    dbMessage.RaiseMessageEvent(gcmMessage);
                    if (flash)
                        showFlashAlert(gcmMessage.getmSenderId(), gcmMessage.getmMessage());
                } else {
                    FileManager.SaveFileToSD(context, Integer.toString(counter++), gcmMessage, FileType.GCMMSG, "msg");
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    public void showNotification(String message, String header) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent pending = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(header)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pending)
                    .setAutoCancel(true);
            manager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    public void ClearNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(GcmIntentService.NOTIFICATION_ID);
    }

    /**
     * Sets the launcher icon's badge to the number of unread messages of the configured headers,
     * through the launchers' badge-count broadcast.
     */
    public void ShowLaucherBadge() {
        try {
            GcmMsgSetting msgSetting = GenSettingManager.GetInstance(context).GetGenSettings().getGcmMessage();
            String[] headers = msgSetting.getHeaders().keySet().toArray(new String[0]);
            int count = headers.length > 0 ? DBMessage.GetInstance(context).GetUnReadMessageCount(headers, true) : 0;
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badge.putExtra("badge_count", count);
            badge.putExtra("badge_count_package_name", context.getPackageName());
            badge.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            context.sendBroadcast(badge);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Shows the message in IMFlashActivity; while that screen is open the message waits in its
     * queue until the current one is dismissed.
     */
    public void showFlashAlert(final String senderId, final String message) {
        final IMFlashActivity flashActivity = IMFlashActivity.mIMFlashActivity;
        if (flashActivity != null) {
            flashActivity.runOnUiThread(() -> flashActivity.FlashMessage(senderId, message));
        } else {
            Intent intent = new Intent(context, IMFlashActivity.class);
            intent.putExtra("title", senderId);
            intent.putExtra("message", message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * ids: comma-separated message row ids.
     */
    public void DeleteMessages(String ids) {
        DatabaseHelper databaseHelper = DatabaseHelper.GetInstance(context, "", null, 0);
        for (String id : ids.split(","))
            databaseHelper.Delete("imMsgLookup", "ID = ?", new String[]{id.trim()});
        ShowLaucherBadge();
    }

    /**
     * ids: comma-separated message row ids, each marked as read.
     */
    public void ReadAllMessages(String ids) {
        DBMessage dbMessage = DBMessage.GetInstance(context);
        for (String id : ids.split(","))
            dbMessage.UpdateMesssage(id.trim(), "1");
        ShowLaucherBadge();
    }

    /**
     * Marks the lookup fields of the updated screen for a fresh download: they are tracked as not
     * yet updated, under the screen's new version, so the next field version check reloads them.
     */
    public void LoadRelatedItems(String screenId, int version, Context context) {
        try {
            IMobiWsObject screen = CacheManager.GetInstance(context).GetScreen(screenId);
            DBFieldVersionTrack fieldTrack = DBFieldVersionTrack.GetInstance(context);
            fieldTrack.deleteFieldIds(screenId);
            NodeList fields = new XMLReader(screen.getSettings()).getDoc().getElementsByTagName("field");
            String timestamp = Calendar.getInstance().getTime().toString();
            for (int i = 0; i < fields.getLength(); i++) {
                NamedNodeMap attr = fields.item(i).getAttributes();
                if (attr.getNamedItem("dt") != null && LOOKUP_TYPES.contains(attr.getNamedItem("dt").getNodeValue())) {
                    String cc = attr.getNamedItem("cc") != null ? attr.getNamedItem("cc").getNodeValue() : "";
                    fieldTrack.insertField(screenId, version, attr.getNamedItem("fld").getNodeValue(), 0, timestamp, cc);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Queues the device's system log (and, with withLog, today's app log) for upload, tagged with
     * requestType. Without a context of its own it uses the running client's.
     */
    public void PushCurrentDeviceInfo(String requestType, boolean withLog) {
        try {
            Context ctx = context != null ? context : imobiClient.GetRunningInstance().context;
            JSONObject deviceJson = DataUsageManager.GetSystemLog(ctx);
            deviceJson.put("Requestreceivedtime", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date()));
            deviceJson.put("RequestType", requestType);
            if (withLog)
                deviceJson.put("Log", Logger.ReadLog());
            LogQManager.GetInstance(ctx, null).StartPushCurrentDeviceInfo(deviceJson);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
