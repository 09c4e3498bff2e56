/*
 * Shows imobi_menu in a window sized to its content, set after the parent's onCreate runs.
 */
package com.rendatec.imobs.core.ui;

import android.os.Bundle;
import android.view.ViewGroup;

public class IMobi_Menu_Popup extends imobi_menu {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
