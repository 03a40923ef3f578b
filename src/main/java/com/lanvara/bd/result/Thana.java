package com.lanvara.bd.result;

/**
 * A thana of the district distcode; toString returns the name and getCode the code sent in the
 * SMS.
 */
public class Thana {
    String code, name, distcode;

    public Thana(String code, String name, String distcode) {
        this.code = code;
        this.name = name;
        this.distcode = distcode;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
