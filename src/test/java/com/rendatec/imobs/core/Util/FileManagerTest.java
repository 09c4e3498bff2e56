package com.rendatec.imobs.core.Util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.data.ws.imobiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's files: saved under one folder, read back by name. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void anObjectInAnyFolderOfTheUserIsReadByName() {
        Context app = ApplicationProvider.getApplicationContext();
        imobiClient.UserFolder = "u1";
        for (int i = 0; i < 20; i++)
            FileManager.SavePlainFileToSD(app, "note", "folder" + i, "x", false);
        FileManager.SaveFileToSD(app, "rl_9", "route 9", FileType.TrackInfo);

        assertEquals("route 9", FileManager.ReadObjectFile(app, "rl_9"));
    }
}
