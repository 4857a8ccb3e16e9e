package dd.solverio.ui.dialog;

/**
 * A pop-up notice from the server: its HTML, which may name up to five images, and whether it is
 * shown only once.
 */
public class PopupNotice {

    private String objectId;
    private boolean showOnce;
    private String html;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String image5;

    public String getObjectId() {
        return objectId;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public String getHtml() {
        return html;
    }

    /** The image for the placeholder numbered 1 to 5; null for any other number. */
    public String getImage(int index) {
        switch (index) {
            case 1:
                return image1;
            case 2:
                return image2;
            case 3:
                return image3;
            case 4:
                return image4;
            case 5:
                return image5;
            default:
                return null;
        }
    }
}
