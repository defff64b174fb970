/*
 * Bare public fields that callers read and write directly; kind starts at -1.
 */
package app.model3;

public class Config {
    public int kind = -1;
    public String label = null;
    public int priority = 0;

    public int code;
    public String message;
    public int lackAmount;
}
