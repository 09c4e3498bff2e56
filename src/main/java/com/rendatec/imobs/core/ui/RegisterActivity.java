package com.rendatec.imobs.core.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registration activity. InitAPP.Init sets logoImage, the file name of the app logo that the
 * registration view (RegisterAuthFragment) shows.
 */
public class RegisterActivity extends AppCompatActivity {
    public static String logoImage = "";
}
