/*
 * Groups data-store message types: thirteen empty classes whose type alone identifies a response
 * or request, and AllRefreshData, which carries one flag.
 */
package dd.solverio.event;

public class DataStoreEvent {

    public static class ResponseWatchFace{}
    public static class ResponseCustomMenu{}
    public static class ResponseDesigner{}
    public static class ResponseBrand{}
    public static class ResponseHelp{}
    public static class ReceiveParsePushNewMessage{}
    public static class ResponseCategory{}
    public static class ResponsePromotion{}
    public static class ResponseLogin{}
    public static class ResponseSendReview{}
    public static class ResponseLiveWatch{}
    public static class ResponseNotice{}
    public static class RequestLogOut {}

    public static class AllRefreshData {
        /**
         * The default of false never survives, since the only constructor always overwrites it
         * with the passed flag.
         */
        private boolean isClean = false;
        public AllRefreshData(boolean flag) {
            isClean = flag;
        }
        public boolean isClean() {
            return isClean;
        }
    }
}
