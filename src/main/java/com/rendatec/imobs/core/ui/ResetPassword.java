/*
 * Runs a two-step password recovery dialog: the user picks SMS or Email, asks the server for a
 * one-time code, then enters that code with a new password. Both steps run through the inner
 * ResetAsync task, and the ResetCommand passed to it picks which request is built in the
 * background and which handler reads the reply on the UI thread. The task reads the dialog's
 * fields and spinner and writes back into its layouts, so onCreate must have bound every view
 * before a button can start a request. A successful code request swaps the options panel for the
 * code-and-password panel.
 */
package com.rendatec.imobs.core.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ws.AsyncParser;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the AppBase it was built with, because alerts are raised through its ShowAlert and each
 * request hands it to imobiClient and JSONParser.
 */
public class ResetPassword extends Dialog {
    private AppBase mContext;
    private Dialog mDialog;

    /**
     * Lists a placeholder entry first, then "SMS" and "Email"; the chosen text decides which
     * contact field is shown and what is sent to the server.
     */
    private Spinner mSpinner;

    private EditText txtLoginName;
    private EditText txtSms;
    private EditText txtEmail;
    private EditText txtOTP;
    private EditText txtpassword;
    private EditText txtrenterPassword;

    private TextInputLayout mobilelLayout;
    private TextInputLayout emaillLayout;
    private LinearLayout layoutrecoverOptions;
    private LinearLayout layoutrecoverOTP;

    private Button btnOk;
    private Button btnCancel;

    private Button btnResetOk;
    private Button btnResetCancel;

    public ResetPassword(AppBase context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The first pair of buttons belongs to the recovery-options panel and the second pair to the
     * code-and-password panel; both cancel buttons hide the dialog.
     */
    private void SetButtons() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imobiClient mImobiClient = imobiClient.GetInstance(mContext, null);
                // Each click builds a new task, because a single AsyncTask instance can only be
                // executed once.
                ResetAsync resetAsync = new ResetAsync(mContext, ResetCommand.OTPRequest, mImobiClient);
                resetAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPassword.this.hide();
            }
        });

        btnResetOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match test is exact and case-sensitive, so two empty fields count as a match
                // and are still sent.
                if (txtpassword.getText().toString().equals(txtrenterPassword.getText().toString())) {
                    imobiClient mImobiClient = imobiClient.GetInstance(mContext, null);
                    ResetAsync resetAsync = new ResetAsync(mContext, ResetCommand.ResetPassword, mImobiClient);
                    resetAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mContext.ShowAlert("Error", "Re-entered password does not match.");
                }
            }
        });

        btnResetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPassword.this.hide();
            }
        });
    }

    private void SetSpinnner() {
        List<String> spinnerDataList = new ArrayList<>();
        spinnerDataList.add("Select recovery option");
        spinnerDataList.add("SMS");
        spinnerDataList.add("Email");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinnerDataList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                String optionItem = mSpinner.getItemAtPosition(position).toString();
                // Matches on the item text rather than its position, so the strings here must stay
                // the same as those added above; the placeholder falls to default and hides both
                // contact fields.
                switch (optionItem) {
                    case "SMS":
                        emaillLayout.setVisibility(View.GONE);
                        mobilelLayout.setVisibility(View.VISIBLE);
                        break;
                    case "Email":
                        mobilelLayout.setVisibility(View.GONE);
                        emaillLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mobilelLayout.setVisibility(View.GONE);
                        emaillLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The views are looked up before SetSpinnner and SetButtons run, since both dereference
        // these fields at once and would throw if any were still null.
        setContentView(R.layout.activity_reset_password);
        mSpinner = (Spinner) findViewById(R.id.recoverySpinner);
        txtLoginName = (EditText) findViewById(R.id.txtrecoveryLoginName);
        txtSms = (EditText) findViewById(R.id.txtrecoverMobile);
        txtEmail = (EditText) findViewById(R.id.txtrecoverEmail);
        txtOTP = (EditText) findViewById(R.id.txtrecoverOTP);
        txtpassword = (EditText) findViewById(R.id.txtrecoverpassword);
        txtrenterPassword = (EditText) findViewById(R.id.txtrecoverpasswrenter);
        mobilelLayout = (TextInputLayout) findViewById(R.id.ilrecoverMobile);
        emaillLayout = (TextInputLayout) findViewById(R.id.ilrecoverEmail);
        layoutrecoverOptions = (LinearLayout) findViewById(R.id.llrecoveroptions);
        layoutrecoverOTP = (LinearLayout) findViewById(R.id.llrecoverOTP);
        btnOk = (Button) findViewById(R.id.btnrecov_ok);
        btnCancel = (Button) findViewById(R.id.btnrecov_cancel);
        btnResetOk = (Button) findViewById(R.id.btnreset_ok);
        btnResetCancel = (Button) findViewById(R.id.btnreset_cancel);

        SetSpinnner();
        SetButtons();

    }

    /**
     * The request runs off the UI thread in doInBackground, and its parsed reply is passed to
     * onPostExecute through mResultObject rather than through the String result.
     */
    public class ResetAsync extends AsyncParser {

        private ResetCommand mResetCommand;
        /**
         * Stays null if the request throws or the parser returns null, which onPostExecute reports
         * as a generic failure.
         */
        private JSONObject mResultObject;

        public ResetAsync(AppBase context, ResetCommand resetCommand, imobiClient client) {
            super(context, client);
            showProgressEnabled = true;
            mResetCommand = resetCommand;
        }

        @Override
        protected String doInBackground(String... strings) {
            switch (mResetCommand) {
                case OTPRequest:
                    RequestOTP();
                    break;
                case ResetPassword:
                    RequestResetPassword();
                    break;
            }
            // The empty string is only a placeholder result; onPostExecute reads mResultObject
            // instead.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Any exception in the request step leaves this null, so the user sees the retry alert
            // instead of nothing.
            if (mResultObject != null) {
                switch (mResetCommand) {
                    case OTPRequest:
                        ProcessOTPResponse();
                        break;
                    case ResetPassword:
                        ProcessResetRequest();
                        break;
                }

            } else {
                mContext.ShowAlert("Error", "Unable to complete the request. Please try again.");
            }
        }

        private void ProcessResetRequest() {
            try {
                if (mResultObject != null) {
                    // A reply without "success" or "message" throws here, and the catch only logs
                    // it, so no alert appears for a malformed reply.
                    int success = mResultObject.getInt("success");
                    String message = mResultObject.getString("message");
                    if (success == 1) {
                        // Only a success value of exactly 1 closes the dialog; any other value
                        // shows the server's message as an error and keeps the dialog open.
                        ResetPassword.this.hide();
                        mContext.ShowAlert("Info", message);
                    } else {
                        mContext.ShowAlert("Error", message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void RequestResetPassword() {
            try {
                JSONParser mParser = JSONParser.GetInstance(mContext);
                JSONObject mRequestObject = new JSONObject();
                mRequestObject.put("loginName", txtLoginName.getText().toString());
                // The RESET command reuses the same endpoint as the OTP request; only this command
                // value and the extra password and otp keys differ.
                mRequestObject.put("command", "RESET");

                // If the placeholder is still selected, neither "option" nor "optionValue" is
                // added to the request.
                String optionItem = mSpinner.getSelectedItem().toString();
                switch (optionItem) {
                    case "SMS":
                        mRequestObject.put("option", "SMS");
                        mRequestObject.put("optionValue", txtSms.getText().toString());
                        break;
                    case "Email":
                        mRequestObject.put("option", "Email");
                        mRequestObject.put("optionValue", txtEmail.getText().toString());
                        break;
                }

                mRequestObject.put("password", txtpassword.getText().toString());
                mRequestObject.put("otp", txtOTP.getText().toString());

                mResultObject = mParser.JsonResetPassword(mRequestObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void RequestOTP() {
            try {
                JSONParser mParser = JSONParser.GetInstance(mContext);
                JSONObject mRequestObject = new JSONObject();
                mRequestObject.put("loginName", txtLoginName.getText().toString());
                // Sends login name and contact choice only; the server's reply decides whether the
                // second panel opens.
                mRequestObject.put("command", "OTP");

                String optionItem = mSpinner.getSelectedItem().toString();
                switch (optionItem) {
                    case "SMS":
                        mRequestObject.put("option", "SMS");
                        mRequestObject.put("optionValue", txtSms.getText().toString());
                        break;
                    case "Email":
                        mRequestObject.put("option", "Email");
                        mRequestObject.put("optionValue", txtEmail.getText().toString());
                        break;
                }

                mResultObject = mParser.JsonResetPassword(mRequestObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void ProcessOTPResponse() {
            try {
                if (mResultObject != null) {
                    int success = mResultObject.getInt("success");
                    String message = mResultObject.getString("message");
                    if (success == 1) {
                        // Shows the code-and-password panel and hides the options panel, so the
                        // user moves on to the reset step without the dialog closing.
                        layoutrecoverOTP.setVisibility(View.VISIBLE);
                        layoutrecoverOptions.setVisibility(View.GONE);
                    } else {
                        mContext.ShowAlert("Error", message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pairs each request kind with a fixed number, 1 for the code request and 2 for the reset.
     */
    public enum ResetCommand {
        OTPRequest(1),
        ResetPassword(2);

        private final int id;

        ResetCommand(int id) {
            this.id = id;
        }

        /**
         * Returns the number given in the constant's declaration, e.g. ResetPassword yields 2.
         */
        public int getValue() {
            return id;
        }
    }
}
