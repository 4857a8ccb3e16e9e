/*
 * Wraps a stored Review record. Getters read the watchface, parent, author and content fields by
 * key and cast pointers to the matching subclasses. Equals and hashCode follow the object ID, so
 * two instances loaded for the same saved record compare equal and hash alike.
 */
package dd.solverio.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Review")
public class ReviewObject extends ParseObject {

    public WatchFaceObject getWatchFace() {
        return (WatchFaceObject)getParseObject("watchface");
    }

    public ReviewObject getParent() {
        // The parent pointer is cast to ReviewObject, so it must point at another Review record.
        return (ReviewObject)getParseObject("parent");
    }

    public ParseUser getAuthor() {
        return (ParseUser) getParseObject("author");
    }

    public Date getLastUpdated() {
        return super.getUpdatedAt();
    }

    public String getContent() {
        return getString("content");
    }

    @Override
    public String getObjectId() {
        return super.getObjectId();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ReviewObject) {
            ReviewObject obj = (ReviewObject)o;
            // Equality rests on object IDs alone (identity while unsaved), so content, author and parent play no part.
            return getObjectId() == null ? obj == this : org.apache.commons.lang3.StringUtils.equals(obj.getObjectId(), getObjectId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        String id = getObjectId();
        // Mirrors equals: an identity hash while unsaved, the ID's hash once saved.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
        return getObjectId()+" / "+getContent();
    }
}
