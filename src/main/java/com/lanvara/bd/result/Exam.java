package com.lanvara.bd.result;

/**
 * An exam as (name, code): toString and getType give the name, which the board rules compare;
 * getCode gives the code that the SMS carries.
 */
public class Exam {
    String name, code;

    public Exam(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
