/*
 * Parse subclass for rows of the Designer class, with typed getters for the name, icon URL and
 * like count. The column constants are also used by WatchFaceObj, which reads the same rows as
 * generic ParseObjects.
 */
package dd.solverio.data;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Designer")
public class DesignerObject extends ParseObject {
    public static final String NAME = "Designer";
    public static final String COLUMN_WATCHFACE_COUNT = "watchfaces";
    public static final String COLUMN_NAME = "title";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_SEARCH = "search";
    public static final String COLUMN_LIKES = "likes";

    public String getName(){
        return getString(COLUMN_NAME);
    }

    public String getIconUrl(){
        ParseFile iconFile = getParseFile(COLUMN_ICON);
        // A row with no icon file yields null instead of failing.
        return iconFile != null ?  iconFile.getUrl() : null;
    }

    public int getLikes(){
        return getInt(COLUMN_LIKES);
    }
}
