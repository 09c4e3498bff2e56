package com.rendatec.imobs.core;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * The register button's task: RegisterTask for the screen that holds the button. data is the
 * system-info registration payload sent to the server; the mobile number is written to
 * "imobidata" once the server accepts it.
 */
class UpdateRegistration extends RegisterTask {

    UpdateRegistration(String data, Button button, CountDownTimer timer, String mobileNo, IMobiCtrlBase command) {
        super((Screenbase) button.getContext(), data, button, timer, mobileNo, command);
    }
}
