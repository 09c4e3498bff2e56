package com.rendatec.imobs.core.ui;

import com.rendatec.imobs.core.Screenbase;

/**
 * Full-screen form, report and html screen. RequestHandler starts it with the "imobi" response,
 * the "imobireq" request and the optional "attrcollection" and "nscreens" extras; Screenbase
 * builds the screen from them. IMobi_Popup is the popup variant of the same screen.
 */
public class iMobi extends Screenbase {
}
