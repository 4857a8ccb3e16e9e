/*
 * Holds the two push payloads as plain value classes. The phone payload can be built through its
 * constructor. The watch payload has only the implicit no-argument constructor, and apart from
 * setId nothing in the class writes its fields, so its values come from the JSON filling.
 */
package dd.solverio.common.notification;

/**
 * The two push payloads: PhoneNotiInfo is shown on the phone, WatchNotiInfo is forwarded to the
 * watch. Both are read from the push data with Gson, so the field names are the JSON keys.
 */
public class NotificationInfo {

    /**
     * Every field but id is fixed after construction; setId is its only mutator.
     */
    public static class PhoneNotiInfo {
        private int id;
        private String title;
        private String content;
        private String bigIcon;
        private String bigPicture;
        private String targetLink;

        /**
         * Each argument is stored as given, nulls included, with no check on the link text.
         */
        public PhoneNotiInfo(int id, String title, String content, String bigIcon, String bigPicture, String targetLink) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.bigIcon = bigIcon;
            this.bigPicture = bigPicture;
            this.targetLink = targetLink;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getBigIcon() {
            return bigIcon;
        }

        public String getBigPicture() {
            return bigPicture;
        }

        public String getTargetLink() {
            return targetLink;
        }
    }

    /**
     * A WatchNotiInfo created in code has id 0 and null strings until setId or the JSON filling
     * sets them.
     */
    public static class WatchNotiInfo {
        private int id;
        private String title;
        private String content;
        private String watchRoundBg;
        private String watchRectBg;
        private String linkAndroid;
        private String linkTizen;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getWatchRoundBg() {
            return watchRoundBg;
        }

        public String getWatchRectBg() {
            return watchRectBg;
        }

        public String getLinkAndroid() {
            return linkAndroid;
        }

        public String getLinkTizen() {
            return linkTizen;
        }
    }
}
