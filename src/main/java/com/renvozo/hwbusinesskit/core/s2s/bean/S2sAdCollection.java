/*
 * Holds one server reply for ad loading: a numeric code, a message and the list of ads. It is
 * Serializable, so it can be passed or stored as a whole.
 */
package com.renvozo.hwbusinesskit.core.s2s.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class S2sAdCollection implements Serializable {
    public static final String CODE_OK = "0";
    public static final String MESSAGE_OK = "OK";
    private int code;
    private String message;
    /**
     * Stays null until setData is called.
     */
    private ArrayList<S2sAd> data;

    public int getCode() {
        return code;
    }

    public ArrayList<S2sAd> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList<S2sAd> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
