/*
 * Realm-persisted review record keyed by objectId, exposing stored fields plus author display data
 * read through a linked user record. The three author getters return null whenever no user record
 * is linked, so callers must handle null results.
 */
package dd.solverio.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ReviewRealmObject extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String author;
    private String content;
    private String parent;
    private String watchface;
    private Date updatedAt;
    private Date createdAt;
    private String neoId;
    private int no;

    /**
     * Linked user record that supplies the author's profile, display name and designer values. It
     * may be null.
     */
    private UserRealmObject userModel;

    public ReviewRealmObject() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getParent() {
        return parent;
    }

    public String getWatchface() {
        return watchface;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getNeoId() {
        return neoId;
    }

    public String getAuthorProfileImage() {
        return userModel != null ? userModel.getProfile() : null;
    }

    public String getAuthorProfileName() {
        return userModel != null ? userModel.getDisplayName() : null;
    }

    public String getAuthorDesigner() {
        return userModel != null ? userModel.getDesigner() : null;
    }
}
