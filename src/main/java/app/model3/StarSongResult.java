/*
 * Holds a result's error code and three text fields; errorCode starts at -9, so a result never
 * filled in still reports a non-zero code, while the strings start null.
 */
package app.model3;

public class StarSongResult {
    private int errorCode = -9;

    private String label = null;
    private String text = null;

    private String detail = null;

    public String getText() {
        return text;
    }

    public String getDetail() {
        return detail;
    }

    public String getLabel() {
        return label;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
