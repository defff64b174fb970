package result;

/** The outcome of a room request that the server answered with a message for the user. */
public class RequestResult {

    private final String message;

    public RequestResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
