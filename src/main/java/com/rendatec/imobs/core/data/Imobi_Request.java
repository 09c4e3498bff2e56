/*
 * Pairs a command string with its request and response objects as a plain holder. The fields start
 * null and the setters store what they are given, so the response is absent until setRespose runs.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.IMobiWsObject;


public class Imobi_Request {
    private IM_Request request;
    private IMobiWsObject respose;

    private String command;


    public String getCommand() {
        return command;
    }

    public IM_Request getRequest() {
        return request;
    }

    public IMobiWsObject getRespose() {
        return respose;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setRequest(IM_Request request) {
        this.request = request;
    }

    public void setRespose(IMobiWsObject respose) {
        this.respose = respose;
    }
}
