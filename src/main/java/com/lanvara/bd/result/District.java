package com.lanvara.bd.result;

/**
 * toString returns the name, so an ArrayAdapter displays the name while getCode gives the stored
 * code.
 */
public class District {
    String code, name;

    public District(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
