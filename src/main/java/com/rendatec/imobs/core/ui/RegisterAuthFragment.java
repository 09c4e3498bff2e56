package com.rendatec.imobs.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_RegisterResult;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.databinding.ReglayoutBinding;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;

import org.json.JSONObject;

/**
 * Registration, shown when the server answers with the register screen type. Below the app logo
 * it shows the register screen of the system settings as a web page. The page registers in two
 * steps through the "MyFunction" bridge: onRegister sends the registration body, onRegisterKey
 * the key the user received; a confirmed key logs in and opens the default screen.
 */
public class RegisterAuthFragment extends DialogFragment {

    private AppBase context;

    public static RegisterAuthFragment newInstance() {
        RegisterAuthFragment fragment = new RegisterAuthFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setContext(AppBase c) {
        this.context = c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReglayoutBinding binding = ReglayoutBinding.inflate(inflater, container, false);
        if (RegisterActivity.logoImage != null && RegisterActivity.logoImage.length() > 0)
            binding.imgLogo.setImageBitmap(ImageManager.GetImage(context, RegisterActivity.logoImage));

        IMobi_Webview webView = new IMobi_Webview(context);
        webView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.rlreg.addView(webView);
        webView.addJavascriptInterface(new RegisterJavascriptInterface(), "MyFunction");
        String screenId = CacheManager.GetInstance(context).GetSystemSettings(false).getRegisterScreen();
        ForceUpdateFragment.ShowScreenPage(context, webView, screenId);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public class RegisterJavascriptInterface {

        /**
         * Sends the registration request; returns {"Success": result, "Message": message}, where
         * a result of 0 means the server accepted it.
         */
        @JavascriptInterface
        public String onRegister(String body) {
            IM_RegisterResult result = imobiClient.GetInstance(context, null).RegisterV2(body);
            JSONObject answer = new JSONObject();
            try {
                answer.put("Success", result != null ? String.valueOf(result.getResult()) : "1");
                answer.put("Message", result != null && result.getMessage() != null ? result.getMessage() : "Unable to connect, please try again");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return answer.toString();
        }

        /**
         * Sends the registration key. When the server accepts it, this view closes and the
         * default screen opens; returns "1" then, otherwise "0".
         */
        @JavascriptInterface
        public String onRegisterKey(String body, String mobileNo) {
            imobiClient client = imobiClient.GetInstance(context, null);
            client.OnRegisterKeyV2 = (status, userid, navrequest, defaultScreen) -> {
                if (status)
                    context.runOnUiThread(() -> {
                        dismiss();
                        client.RegisterHandlerV2(context, navrequest, defaultScreen);
                    });
            };
            try {
                return client.RegisterKeyV2(context, body, mobileNo) ? "1" : "0";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "0";
            }
        }
    }
}
