/*
 * One error's code, retry value and message; code starts at -1.
 */
package app.emoji.bean;

public class ErrorInfo {
    public int code = -1;
    public int retry = 0;
    public String message = null;
    
    public ErrorInfo() {
    
    }
}
