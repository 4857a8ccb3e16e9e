/*
 * Groups wearable message types: three empty markers, ConnectedEvent and SendWatchfaceEvent
 * carrying a SendMessageResultInfo status, ReceiveMessage holding a string, and NeedRemoteInstall
 * holding an install target int.
 */
package dd.solverio.event;

import dd.solverio.common.util.SendMessageResultInfo;

public class WearEvent {

    public static class ChangeShape {}

    public static class ChangeAppliedWatchface {}

    public static class ChangeConnectOS {}

    /**
     * Constructors fill omitted values with defaults: status SUCCESS, projectName null and
     * applytype 1, each unless passed explicitly.
     */
    public static class ConnectedEvent {
        boolean isConnect;
        String projectName;
        SendMessageResultInfo.Status status;
        int applytype;

        public ConnectedEvent(boolean isConnect) {
            this.isConnect = isConnect;
            this.status = SendMessageResultInfo.Status.SUCCESS;
            this.projectName = null;
            this.applytype = 1;
        }

        public ConnectedEvent(boolean isConnect, SendMessageResultInfo.Status status) {
            this.isConnect = isConnect;
            this.status = status;
            this.projectName = null;
            this.applytype = 1;
        }

        public ConnectedEvent(boolean isConnect, SendMessageResultInfo.Status status, String projectName) {
            this.isConnect = isConnect;
            this.status = status;
            this.projectName = projectName;
            this.applytype = 1;

        }

        public ConnectedEvent(boolean isConnect, SendMessageResultInfo.Status status, String projectName, int applyType) {
            this.isConnect = isConnect;
            this.status = status;
            this.projectName = projectName;
            this.applytype = applyType;
        }

        public boolean isConnect() {
            return isConnect;
        }

        /**
         * Despite the name, this returns the status, which is SUCCESS when the one-argument
         * constructor was used.
         */
        public SendMessageResultInfo.Status getErrorMsg() {
            return status;
        }

        public String getProjectName() {
            return projectName;
        }
    }

    public static class SendWatchfaceEvent {
        SendMessageResultInfo.Status status;
        public SendWatchfaceEvent() {
            this.status = SendMessageResultInfo.Status.SUCCESS;
        }

        public SendWatchfaceEvent(SendMessageResultInfo.Status status) {
            this.status = status;
        }

        /**
         * Compares by identity with SUCCESS, so a null status passed to the second constructor
         * reads as failure.
         */
        public boolean isSuccess() {
            return status == SendMessageResultInfo.Status.SUCCESS;
        }

        public SendMessageResultInfo.Status getStatus() {
            return status;
        }
    }

    public static class ReceiveMessage {
        private String data;
        public ReceiveMessage(String data) {
            this.data = data;
        }
    }

    public static class NeedRemoteInstall {
        /**
         * WEAR_20 is the only named value for whereInstall; the constructor stores any int without
         * checking.
         */
        public static final int WEAR_20 = 0;

        int whereInstall;

        public NeedRemoteInstall(int where) {
            whereInstall = where;
        }

        public int getWhereInstall() {
            return whereInstall;
        }
    }
}
