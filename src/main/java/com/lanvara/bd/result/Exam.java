/*
 * Exam reuses Board but takes its arguments as (name, code).
 */
package com.lanvara.bd.result;

/**
 * An exam as (name, code), shown and coded as a Board is; getType gives the name, which the board
 * rules compare.
 */
public class Exam extends Board {

    public Exam(String name, String code) {
        // Reordered here into Board's (code, name) order.
        super(code, name);
    }

    public String getType() {
        return name;
    }
}
