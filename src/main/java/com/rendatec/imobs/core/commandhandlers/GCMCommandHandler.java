/*
 * Turns incoming push messages into stored inbox entries, following the app's general settings.
 * Both HandleMessages overloads perform the same steps; one reads fields from a string Map and the
 * other from a Bundle. Each looks up a template by message source and uses its field mapping to
 * pull the header, sender, message and optional flash values, then finds the header configuration.
 * With a known header it trims old messages and inserts the new one with a timestamp. On success
 * it may notify, raises the message event and may show a flash alert; on a failed insert it writes
 * the message to a numbered file instead. Any exception is logged and the message is dropped.
 */
package com.rendatec.imobs.core.commandhandlers;

import android.content.Context;
import android.os.Bundle;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.settings.GCMTemplateFields;
import com.rendatec.imobs.core.data.settings.GcmHeader;
import com.rendatec.imobs.core.data.settings.GcmMsgSetting;
import com.rendatec.imobs.core.data.settings.GcmTemplate;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GCMCommandHandler extends BaseCommandHandler
{
    private static GCMCommandHandler mGCMCommandHandler;
    public GCMCommandHandler(Context context)
    {
        this.context=context;
    }

    /**
     * Lazily creates one shared handler; the context given on the first call is the one every
     * later call uses.
     */
    public static GCMCommandHandler GetInstance(Context context)
    {
        if (mGCMCommandHandler == null)
        {
            mGCMCommandHandler = new GCMCommandHandler(context);
        }
        return mGCMCommandHandler;
    }

    /**
     * Does nothing when there are no GCM settings or no template is registered for source.
     */
    public void HandleMessages(String source, Map<String,String> data)
    {
        try{
            GenSettings settings = GenSettingManager.GetInstance(context).GetGenSettings();
            GcmMsgSetting settings_data = settings.getGcmMessage();
            if (settings.getGcmMessage() != null)
            {
                if (settings.getGcmMessage().getTemplates().containsKey(source))
                {
                    GcmTemplate template = settings.getGcmMessage().getTemplates()
                            .get(source);

                    String headerSource = "";
                    String senderSource = "";
                    String messageSource = "";



                    // Template keys hdr, senderid and message name the payload keys that hold each
                    // value; e.g. if hdr has source "title", the header becomes data.get("title").
                    // A template missing any of the three throws, and the message is only logged.
                    headerSource = template.getGcmFields().get("hdr").getSource();
                    senderSource = template.getGcmFields().get("senderid").getSource();
                    messageSource = template.getGcmFields().get("message").getSource();

                    java.util.Date date = new java.util.Date();
                    // Formats the current time from two-digit year down to milliseconds with no
                    // separators; the result is passed to InsertMessage with the message.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssS");
                    String formattedDate = sdf.format(date.getTime());
                    GcmMessage gcmMessage = new GcmMessage();
                    gcmMessage.setmHeader(data.get(headerSource));
                    gcmMessage.setmSenderId(data.get(senderSource));
                    gcmMessage.setmMessage(data.get(messageSource));

                    // Flash is optional. A flash value of "1" stores the message as already read,
                    // and after a successful insert it is also shown as an alert.
                    if(template.getGcmFields().containsKey("flash"))
                    {
                        gcmMessage.setisFlash(data.get(template.getGcmFields().get("flash").getSource()));
                        if(gcmMessage.getisFlash().equals("1"))
                        {
                            gcmMessage.setmHasRead("1");
                        }
                    }


                    // The header value selects a GcmHeader from settings; a message whose header
                    // has no configuration is dropped without storing.
                    GcmHeader header = settings_data.getHeaders().get(gcmMessage.getmHeader());

                    if (header != null)
                    {
                        DBMessage dbManager = DBMessage.GetInstance(context);
                        // Trimming runs before the insert, using the header's max count and name.
                        dbManager.DeleteMessageByDays(header.getMaxCount(),header.getName());
                        long id = dbManager.InsertMessage(formattedDate, gcmMessage);
                        // Only an id above zero counts as stored; otherwise the message is kept in
                        // a file for later.
                        if (id > 0)
                        {
                            // The notification and launcher badge appear only when the header asks
                            // for them; the message event is raised either way.
                            if (header.HasNotification())
                            {
                                this.showNotification(gcmMessage.getmMessage(), gcmMessage.getmHeader());
                                this.ShowLaucherBadge();
                            }
                            dbManager.RaiseMessageEvent(gcmMessage);

                            if(gcmMessage.getisFlash().length()>0)
                            {
                                if(gcmMessage.getisFlash().equals("1"))
                                {
                                    showFlashAlert(gcmMessage.getmSenderId(), gcmMessage.getmMessage());

                                }
                            }

                        } else
                        {
                            // The file name is the counter value before the increment, so each
                            // failed insert gets its own file.
                            String fname = Integer.toString(counter++);
                            FileManager.SaveFileToSD(context, fname,gcmMessage, FileType.GCMMSG,"msg");
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Logger.error(ex);
        }
    }

    /**
     * Same flow as the Map overload, but reads payload values with Bundle.getString; a change to
     * one overload needs the same change in the other.
     */
    public void HandleMessages(String source, Bundle data)
    {
        try{
            GenSettings settings = GenSettingManager.GetInstance(context).GetGenSettings();
            GcmMsgSetting settings_data = settings.getGcmMessage();
            if (settings.getGcmMessage() != null)
            {
                if (settings.getGcmMessage().getTemplates().containsKey(source))
                {
                    GcmTemplate template = settings.getGcmMessage().getTemplates()
                            .get(source);

                    String headerSource = "";
                    String senderSource = "";
                    String messageSource = "";



                    headerSource = template.getGcmFields().get("hdr").getSource();
                    senderSource = template.getGcmFields().get("senderid").getSource();
                    messageSource = template.getGcmFields().get("message").getSource();

                    java.util.Date date = new java.util.Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssS");
                    String formattedDate = sdf.format(date.getTime());
                    GcmMessage gcmMessage = new GcmMessage();
                    gcmMessage.setmHeader(data.getString(headerSource));
                    gcmMessage.setmSenderId(data.getString(senderSource));
                    gcmMessage.setmMessage(data.getString(messageSource));

                    if(template.getGcmFields().containsKey("flash"))
                    {
                        gcmMessage.setisFlash(data.getString(template.getGcmFields().get("flash").getSource()));
                        if(gcmMessage.getisFlash().equals("1"))
                        {
                            gcmMessage.setmHasRead("1");
                        }
                    }


                    // As above, an unknown header drops the message.
                    GcmHeader header = settings_data.getHeaders().get(gcmMessage.getmHeader());

                    if (header != null)
                    {
                        DBMessage dbManager = DBMessage.GetInstance(context);
                        dbManager.DeleteMessageByDays(header.getMaxCount(),header.getName());
                        long id = dbManager.InsertMessage(formattedDate, gcmMessage);
                        if (id > 0)
                        {
                            if (header.HasNotification())
                            {
                                this.showNotification(gcmMessage.getmMessage(), gcmMessage.getmHeader());
                                this.ShowLaucherBadge();
                            }
                            dbManager.RaiseMessageEvent(gcmMessage);

                            if(gcmMessage.getisFlash().length()>0)
                            {
                                if(gcmMessage.getisFlash().equals("1"))
                                {
                                    showFlashAlert(gcmMessage.getmSenderId(), gcmMessage.getmMessage());

                                }
                            }

                        } else
                        {
                            // Shares the counter with the Map overload, so files from both paths
                            // get distinct names.
                            String fname = Integer.toString(counter++);
                            FileManager.SaveFileToSD(context, fname,gcmMessage, FileType.GCMMSG,"msg");
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Logger.error(ex);
        }
    }
}
