package com.app.hero.model;

public class ApiResponse extends BaseModel {
    @kd.c_2("o")
    private int code;
    @kd.c_2("m")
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
        // Never returns null. A null message comes back as an empty string.
        return message == null ? "" : message;
    }
}
