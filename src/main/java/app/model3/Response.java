/*
 * Carries a reply's status numbers, message and raw body with an optional parsed JSONObject;
 * accessors store values unchecked and several fields are public for direct access.
 */
package app.model3;

import org.json.JSONObject;

public class Response {
    /**
     * status starts at 1 while success starts false; they are separate fields and setting one does
     * not change the other.
     */
    private int status = 1;

    private int start =0;
    private int total = 0;
    private int duration = 0;
    private int errorCode = 0;

    private int flags = 0;

    private boolean success = false;

    private String message = null;
    private int size = 0;
    private int limit = 0;

    private int hits = 0;

    public String body = null;

    public String etag = null;

    /**
     * json and body are independent: assigning one neither parses nor updates the other.
     */
    public JSONObject json = null;

    public int retries = 0;


    public int getStart() {
        return start;
    }

    public int getTotal() {
        return total;
    }

    public int getSize() {
        return size;
    }

    public int getLimit() {
        return limit;
    }

    public int getHits() {
        return hits;
    }


    public int getFlags() {
        return flags;
    }

    public int getDuration() {
        return duration;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }


    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The public flag is a separate field from the private flags behind getFlags and setFlags.
     */
    public int flag;
    public String appendGiftMsg;
    public org.json.JSONObject extraData;
}
