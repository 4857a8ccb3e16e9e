/*
 * Plain event classes posted on the app event bus by the login code. The failure, cancel and
 * success events carry the provider's login type, such as 10001 for Facebook.
 */
package dd.solverio.login;

public class LoginEvent {
    public static class OnSignChange {

    }
    public static class OnPromotionChange {

    }
    public static class CancelLogIn {
        final private int loginType;
        public CancelLogIn(int loginType) {
            this.loginType = loginType;
        }

        public int getLoginType() {
            return this.loginType;
        }
    }

    /**
     * The statusCode values set in the login code: 700 for a failed server call, 701 for a missing
     * neoId cookie, -1 for a Facebook SDK error, and -2 for an exception while handling the Graph
     * response.
     */
    public static class FailLogIn {
        final private int loginType;
        final private int statusCode;

        public FailLogIn(int loginType, int statusCode) {
            this.loginType = loginType;
            this.statusCode = statusCode;
        }

        public int getLoginType() {
            return this.loginType;
        }
        public int getStatusCode(){ return this.statusCode; }

    }
    public static class SuccessLogout{

    }
    public static class SuccessLogIn {
        final private int loginType;
        final private String token;
        final private String neoId;
        final private String designer;

        /**
         * Takes neoId before token, unlike the field order; LoginBaseImpl passes value[0],
         * value[1] and value[2] in this order.
         */
        public SuccessLogIn(int loginType, String neoId, String token, String designer) {
            this.loginType = loginType;
            this.token = token;
            this.neoId= neoId;
            this.designer = designer;
        }

        public int getLoginType() {
            return this.loginType;
        }
        public String getToken(){
            return token;
        }
        public String getNeoId(){
            return neoId;
        }
        public String getDesigner(){
            return designer;
        }
    }
}
