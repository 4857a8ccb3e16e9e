/*
 * Wraps a stored WatchFace record and derives display values from its fields. These are the tags
 * that start with a capital, the like count as text behind a separator, a preview URL chosen by
 * screen shape, and a flag for files updated within the last two weeks.
 */
package dd.solverio.data;

import android.text.format.DateUtils;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ParseClassName("WatchFace")
public class WatchFaceObject extends ParseObject {

    static public String SEPARATOR = " ・ ";

    public WatchFaceObject() {
    }

    public String getTitle() {
        return getString("title");
    }

    public String getArtist() {
        return getString("artist");
    }

    public String getDescription() {
        return getString("description");
    }

    public List<String> getTags() {
        return getList("tags");
    }

    /**
     * Keeps tags whose first character is an ASCII capital A–Z, so ["Sport", "retro", "Élan"]
     * gives ["Sport"]. Each tag must be non-empty, as charAt(0) is read unchecked, and a missing
     * list yields an empty one.
     */
    public List<String> getCapitalizedTags() {
        List<String> tags = new ArrayList<String>();
        List<String> src = getTags();
        if (src != null) {
            for (String tag : src) {
                char ch = tag.charAt(0);
                if ('A' <= ch && ch <= 'Z') {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    public int getLikes() {
        Number n = getNumber("likes");
        if (n != null) {
            return n.intValue();
        }
        return 0;
    }

    public String getLikeText() {
        final int likes = getLikes();
        final String text;
        // Zero and one both take the singular, so 0 gives " ・ 0 like" and 3 gives " ・ 3 likes". A
        // missing field counts as 0.
        switch (likes) {
            case 0:
            case 1:
                text = SEPARATOR + likes + " like";
                break;
            default:
                text = SEPARATOR + likes + " likes";
                break;
        }
        return text;
    }

    public ParseFile getPreviewFile(boolean round) {
        if (round) {
            return getParseFile("preview_round");
        } else {
            return getParseFile("preview_square");
        }
    }

    public String getPreviewUrl(boolean round) {
        ParseFile parseFile = getPreviewFile(round);
        return parseFile!=null ? parseFile.getUrl() : null;
    }

    public String getProjectName() {
        return getString("projectName");
    }

    public boolean isRecentlyUpdated() {
        boolean result = false;

        Date fileUpdateAt = getDate("fileUpdatedAt");
        if (fileUpdateAt != null) {
            long date = fileUpdateAt.getTime();
            // True when fileUpdatedAt is later than now minus 14 days, so a file updated 10 days
            // ago qualifies and one updated 15 days ago does not. A missing date gives false.
            if (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS *14 < date) {
                result = true;
            }
        }

        return result;
    }
}
