package dd.solverio.common.util;

/**
 * The outcome of one message to the watch (or of a connection attempt), as the phone services
 * report it to their ResultListener.
 */
public class SendMessageResultInfo {

    /**
     * The error code is kept on the shared constant, so it holds the last code set for that status.
     */
    public enum Status {
        SUCCESS,
        NO_FIND_DEVICE,
        NO_FIND_WATCHAPP,
        REQUIRE_SUBSCRIBED,
        REQUEST_WALLPAPER,
        SENDING_ERROR,
        ;

        int errorCode;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public interface ResultListener {
        void onResult(SendMessageResultInfo info);
    }

    private MessageKey msgKey;
    private Status status;

    public SendMessageResultInfo(MessageKey msgKey, Status status) {
        this.msgKey = msgKey;
        this.status = status;
    }

    public MessageKey getMsgKey() {
        return msgKey;
    }

    public Status getErrorMsg() {
        return status;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
}
