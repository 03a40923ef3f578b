/*
 * A Board that also holds the code of the district it belongs to.
 */
package com.lanvara.bd.result;

/**
 * A thana of the district distcode, shown and coded as a Board is; its code is sent in the SMS.
 */
public class Thana extends Board {
    /**
     * Set once by the constructor; it is package-visible.
     */
    String distcode;

    public Thana(String code, String name, String distcode) {
        super(code, name);
        this.distcode = distcode;
    }
}
