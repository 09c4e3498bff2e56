/*
 * TextView control that stores command strings for click, load and resume events and turns tokens
 * of "/ui" plus three digits in its text into inline images. Text set through setText goes through
 * the override below, which wraps it in a Spannable and adds ImageSpans. Of the stored strings,
 * only the resume one is run here, through the AppBase command handler.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.ui.AttributeBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class IMobiTextView extends TextView implements IMobi_CtrlBase {
    private Context context;
    /**
     * The click strings are stored only; nothing in this class reads them.
     */
    private String mBeforeScript;
    private String mAfterScript;
    private String monResume;
    private String mOnLoadScript;

    public IMobiTextView(Context context) {
        super(context);
        this.context = context;
    }

    public IMobiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IMobiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public void Show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void Hide() {
        this.setVisibility(GONE);
    }

    @Override
    public void AddChild(View view) {

    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {

    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return null;
    }

    @Override
    public void SetText(String text) {

        this.setText(text);

    }

    @Override
    public void SetOnBeforeClick(String function) {
        this.mBeforeScript = function;
    }

    @Override
    public void SetOnAfterClick(String function) {
        mAfterScript = function;
    }

    @Override
    public void SetOnLoad(String function) {mOnLoadScript = function;}

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void SetonResume(String function) { monResume = function; }

    @Override
    public void OnResume() {
        // Runs the resume command only when one is set. The context must be an AppBase.
        if(monResume != null && monResume.length() > 0)
        {
            ((AppBase)context).getWebCommandhandler().Execute(monResume);
        }
    }

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Scans for tokens such as "/ui012". Image spans lying fully inside a match are removed and
     * replaced, while a span crossing the match's edges leaves that match untouched. It returns
     * whether any span was added, and getTextWithImages ignores that value.
     */
    private static boolean addImages(Context context , Spannable spannable) {

        Pattern refImg = Pattern.compile("(/ui[0-9]{3})");
        boolean hasChanges = false;

        Matcher matcher = refImg.matcher(spannable);
        while (matcher.find()) {
            // skip if we already added an image here
            boolean set = true;
            for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if (spannable.getSpanStart(span) >= matcher.start()
                        && spannable.getSpanEnd(span) <= matcher.end()) {
                    spannable.removeSpan(span);
                } else {
                    set = false;
                    break;
                }
            }
            String fileName = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // The image name drops the slash and adds ".png", so "/ui012" loads "ui012.png". The
            // bitmap is loaded even when set is false.
            Bitmap smiley = ImageManager.GetImage(context, fileName.replace("/", "") + ".png");
            if (set) {
                hasChanges = true;
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from joining the image span.
                spannable.setSpan(new ImageSpan(context, smiley),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return hasChanges;
    }

    private static Spannable getTextWithImages(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addImages(context,spannable);
        return spannable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Always stores a SPANNABLE buffer, whatever type the caller asked for, so the image spans
        // stay attached to the text.
        super.setText(getTextWithImages(getContext(),text), BufferType.SPANNABLE);
    }
}
