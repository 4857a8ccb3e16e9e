/*
 * Groups empty nested classes that act only as distinct types; with no fields, an instance carries
 * no data, so handlers tell them apart by class alone.
 */
package dd.solverio.event;

public class ParseEvent {
    public static class AllRefreshData {
    }

    public static class RequestPromotion {
    }

    public static class ResponseWatchFace {
    }

    public static class ResponseCustomMenu {
    }

    public static class ResponseDesinger {
    }

    public static class ResponseBrand {
    }

    public static class ResponseHelp {
    }

    public static class ReceiveParsePushNewMessage {
    }

    public static class ResponseCategory {
    }

    public static class ResponsePromotion {
    }

    public static class ResponseLogin {
    }

    public static class ResponseSendReview {
    }
}
