package com.vivo.cardapk.model;

/**
 * One entry of the detail data list: id names the field, value holds its text or image URL, and
 * valueId the song list or radio id it belongs to.
 */
public class ValueBean {
    private String id;
    private String value;
    private String valueId;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getValueId() {
        return valueId;
    }
}
