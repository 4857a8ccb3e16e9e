package dd.solverio.common.util;

import com.google.gson.JsonSyntaxException;

/**
 * A JSON parse failure that carries, as its message, the text that failed to parse, so that the
 * crash report shows what was received.
 */
public class LoggedJsonException extends Exception {
    private String message;

    public LoggedJsonException(JsonSyntaxException cause) {
        super(cause);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
