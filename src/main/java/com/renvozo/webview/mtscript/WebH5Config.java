/*
 * Holds a label, a value and a map of extra parameters, all null until set. buildInitScript
 * appends each params entry raw into the _init_ event object.
 */
package com.renvozo.webview.mtscript;

import java.util.HashMap;

public class WebH5Config {
    private String label;
    private String value;
    private HashMap<String, String> params;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The map is stored by reference, so later changes to it show up in the next init script.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
