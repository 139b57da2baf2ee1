package com.vivo.cardapk.model;

import java.util.List;

/**
 * Gson shape of the detail server's answer: {"code":…,"data":[{"id","value","valueId"}…]}.
 */
public class DetailNetResultBean {
    /**
     * Gson fills this from the "code" field. It stays 0 when the answer has no such field.
     */
    private int code;
    /**
     * Gson leaves this null when the answer has no "data" field, so callers must check for null as
     * well as for an empty list.
     */
    private List<ValueBean> data;

    public int getCode() {
        return code;
    }

    public List<ValueBean> getData() {
        return data;
    }
}
