/*
 * Holds user-facing error texts that can be replaced at runtime, keyed by numeric error code.
 */
package com.rendatec.imobs.core.Util;

import com.rendatec.imobs.core.XMLReader;

public class ErrorMessages {

    public static String SimNotFound = "Please check if sim is inserted or is it in flight mode?";

    /**
     * Replaces a message with the root value read from the XML in emessage. Only code 101 is
     * handled; other codes and parse failures keep the current text.
     */
    public static void SetErrorMessage(int ecode, String emessage){
        try {
            XMLReader xmlReader = new XMLReader(emessage);
            String err = xmlReader.GetrootValue();
            switch (ecode){
                case 101:
                    SimNotFound = err;
                    break;
            }
        }catch (Exception e){

        }
    }
}
