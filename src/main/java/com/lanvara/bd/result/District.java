/*
 * Gives districts Board's code and name handling unchanged.
 */
package com.lanvara.bd.result;

/**
 * A district as (code, name), shown and coded as a Board is.
 */
public class District extends Board {

    public District(String code, String name) {
        super(code, name);
    }
}
