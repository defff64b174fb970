/*
 * Collects ErrorInfo entries with an overall code and message; code starts at -1.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class ErrorResult {
    public ArrayList<ErrorInfo> errors = null;
    public int code = -1;
    public String message = null;
    
    public ErrorResult() {
    
    }
}
