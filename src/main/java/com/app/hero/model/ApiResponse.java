/*
 * Base API reply whose Gson fields map JSON key "o" to the code and "m" to the message; getMessage
 * returns "" instead of null.
 */
package com.app.hero.model;

public class ApiResponse extends BaseModel {
    @com.google.gson.annotations.SerializedName("o")
    private int code;
    @com.google.gson.annotations.SerializedName("m")
    private final String message;

    public ApiResponse() {
        message = "";
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message == null ? "" : message;
    }
}
