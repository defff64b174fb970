package app.emoji.bean;

/**
 * Reply to an upload check: statusCode "0" is success, flag "0" asks for no upload, errorMessage
 * is the server's text and response the raw reply.
 */
public class ShareResponse {
    public String statusCode = null;
    public String flag = null;
    public String errorMessage = null;
    public String response = null;
}
