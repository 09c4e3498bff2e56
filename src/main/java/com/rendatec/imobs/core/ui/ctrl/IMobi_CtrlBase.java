/*
 * Common contract for the custom form views: text, click, load and resume script hooks, child
 * adding, a layout descriptor, and hide or show.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.view.View;

import com.rendatec.imobs.core.ui.AttributeBuilder;

public interface IMobi_CtrlBase {
    void SetText(String text);
    void SetOnBeforeClick(String script);
    void SetOnAfterClick(String script);
    void AddChild(View view);
    void SetOnLoad(String script);
    String getOnLoad();
    void setLayout(AttributeBuilder.ImLayout layout);
    AttributeBuilder.ImLayout getIMLayout();
    void SetonResume (String value);
    void OnResume();
    void Hide();
    void Show();
}
