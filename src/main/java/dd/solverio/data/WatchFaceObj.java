/*
 * Static helpers that read display fields from generic Parse rows of several classes (Designer,
 * Message, WatchFace and others), choosing the column by getClassName so that one UI can show
 * mixed rows. Several helpers use Pref.isRound to pick the round or square preview file.
 * loadWatchPreview passes the chosen URL to Picasso and crops it to a circle for designers and for
 * round devices. The time-based helpers compare row dates with the current clock, and the class
 * keeps no state beyond the DOT separator.
 */
package dd.solverio.data;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.ui.CircleTransform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WatchFaceObj {

    /**
     * Separator placed between the follower and design counts in getFollowerWatches.
     */
    public static String DOT = " ・ ";

    /**
     * Picks the title column by row class: Designer rows use COLUMN_NAME, Message rows use text,
     * and every other class falls back to title. A null row gives null.
     */
    public static String getTitle(ParseObject watchFaceObj){
        if(watchFaceObj == null) return null;
        if(watchFaceObj.getClassName().equals(DesignerObject.NAME)) {
            return watchFaceObj.getString(DesignerObject.COLUMN_NAME);
        } else if(watchFaceObj.getClassName().equals("Message")) {
            return watchFaceObj.getString("text");
        }

        return watchFaceObj.getString("title");
    }


    /**
     * Designer rows give their icon file URL and Message rows fall through to the final null. Any
     * other class returns the round or square preview URL chosen by Pref.isRound, and a missing
     * file gives null in each case.
     */
    public static String getIconUrl(ParseObject watchFaceObj) {
        if(watchFaceObj == null) return null;
        if(watchFaceObj.getClassName().equals(DesignerObject.NAME)) {
            ParseFile iconFile = watchFaceObj.getParseFile(DesignerObject.COLUMN_ICON);
            return iconFile != null ?  iconFile.getUrl() : null;
        } else if(watchFaceObj.getClassName().equals("Message")) {
            // messages have no icon
        } else {
            ParseFile file = null;
            if(Pref.isRound()){
                file = watchFaceObj.getParseFile("preview_round");
            } else {
                file = watchFaceObj.getParseFile("preview_square");
            }
            return file != null ? file.getUrl() : null;
        }
        return null;
    }

    /**
     * Returns the stored name of the watchface file column, or null when the row has none; the row
     * itself must not be null here.
     */
    public static String getFileName(ParseObject watchFaceObj) {
        ParseFile file = watchFaceObj.getParseFile("watchface");
        return file != null ? file.getName() : null;
    }

    public static String getLastUpdateText(ParseObject watchFaceObj) {
        long now = System.currentTimeMillis();
        // MINUTE_IN_MILLIS is the minimum resolution, so spans shorter than a minute are reported
        // in minutes rather than seconds; getCreatedText below works the same way on the creation
        // time.
        CharSequence date = DateUtils.getRelativeTimeSpanString(watchFaceObj.getUpdatedAt().getTime(), now, DateUtils.MINUTE_IN_MILLIS);
        return date.toString();
    }

    public static String getCreatedText(ParseObject watchFaceObj) {
        long now = System.currentTimeMillis();
        CharSequence date = DateUtils.getRelativeTimeSpanString(watchFaceObj.getCreatedAt().getTime(), now, DateUtils.MINUTE_IN_MILLIS);
        return date.toString();
    }

    /**
     * Designer and WatchFace rows return their description column; every other class returns
     * artist instead.
     */
    public static String getDescription(ParseObject parseObject) {
        String result = null;
        if(parseObject.getClassName().equals(DesignerObject.NAME)) {
             result = (String) parseObject.getString("description");
        } else if(parseObject.getClassName().equals("WatchFace")){
            result = (String) parseObject.getString("description");
        } else {
            result = (String) parseObject.getString("artist");
        }
        return result;
    }

    /**
     * Designer rows return their own name, WatchFace rows the artist column, and any other class
     * null.
     */
    public static String getDesigner(ParseObject parseObject) {
        String result = null;
        if(parseObject.getClassName().equals(DesignerObject.NAME)) {
            result = (String) parseObject.getString(DesignerObject.COLUMN_NAME);
        } else if(parseObject.getClassName().equals("WatchFace")){
            result = (String)parseObject.getString("artist");
        }
        return result;
    }

    public static int getLikeCount(ParseObject parseObject) {
        return parseObject.getInt("likes");
    }

    /**
     * Joins the functions list with commas. For [Weather, Battery] the loop builds "Weather,
     * Battery, " and the trim removes the trailing two characters, giving "Weather, Battery". An
     * empty list keeps length 0, so the trim is skipped; a missing list returns an empty string.
     */
    public static String getFunctionsText(ParseObject watchFaceObj) {
        StringBuilder sb = new StringBuilder();
        List<String > functions = watchFaceObj.getList("functions");
        if(functions == null) return "";
        for(Object item : functions ) {
            sb.append(item);
            sb.append(", ");
        }
        String result = sb.toString();
        if(result.length() > 2) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    public static List<String> getFunctions(ParseObject watchFaceObj) {
        return watchFaceObj.getList("functions");
    }

    /**
     * Keeps only tags whose first character is an ASCII capital, treating those as feature tags:
     * [Weather, sport, Step] becomes [Weather, Step]. A row without tags returns null rather than
     * an empty list.
     */
    public static List<String> getFeaturesTag(ParseObject parseObject) {
        List<String>  tags = parseObject.getList("tags");
        if(tags != null){
            List<String> features = new ArrayList<>();
            for(String item : tags) {
                char firstChar = item.charAt(0);
                // check first char is upper case
                if(firstChar >= 'A' && firstChar <= 'Z' ){
                    features.add(item);
                }
            }
            return features;
        }
        return null;
    }



    /**
     * Image columns are numbered from one, so index 0 reads image1 and index 2 reads image3.
     */
    public static String getImageUrl(ParseObject parseObject, int index) {
        ParseFile file = parseObject.getParseFile("image" + (1 + index));
        return file == null ? null : file.getUrl();
    }

    /**
     * Round devices read preview_round and others preview_square; the Context argument is not
     * read.
     */
    private static ParseFile getPreviewFile(Context activity, ParseObject parseObject) {
        ParseFile preview;
        if(Pref.isRound()){
            preview = parseObject.getParseFile("preview_round");
        } else {
            preview = parseObject.getParseFile("preview_square");
        }
        return preview;
    }

    /**
     * Designer rows load their icon cropped to a circle. Other rows load the preview matching the
     * device shape, cropped to a circle only on round devices. isThumb adds a 200 by 200 resize
     * for thumbnails. into must be an ImageView, because each branch casts it.
     */
    public static void loadWatchPreview(Context activity, ParseObject parseObject, View into, boolean isThumb) {
        if(parseObject == null) return ;
        if(parseObject.getClassName().equals(DesignerObject.NAME)) {

            String url = WatchFaceObj.getIconUrl(parseObject);
            if (isThumb) {
                Picasso.with(activity)
                        .load(url)
                        .resize(200, 200)
                        .transform(new CircleTransform())
                        .into((ImageView) into);
            } else {
                Picasso.with(activity)
                        .load(url)
                        .transform(new CircleTransform())
                        .into((ImageView) into);
            }
        } else {
            // Rows without a preview file leave the view untouched. noPlaceholder keeps the view's
            // current image in place until the preview arrives.
            ParseFile preview = getPreviewFile(activity, parseObject);
            if(preview!=null){
                String url = preview.getUrl();
                if(isThumb){
                    if(Pref.isRound()) {
                        Cons.log("eeees " + parseObject.getClassName());
                        Picasso.with(activity).load(url).noPlaceholder().resize(200, 200).transform(new CircleTransform()).into((ImageView) into);
                    }
                    else
                        Picasso.with(activity).load(url).noPlaceholder().resize(200, 200).into((ImageView) into);
                } else {
                    if(Pref.isRound()){
                        Picasso.with(activity).load(url).noPlaceholder().transform(new CircleTransform()).into((ImageView) into);
                    }
                    else
                        Picasso.with(activity).load(url).noPlaceholder().into((ImageView) into);
                }
            }
        }
    }

    /**
     * Builds a line such as "12 Followers ・ 3 Designs" from the likes and watchfaces columns, so a
     * designer's likes are shown as followers.
     */
    public static String getFollowerWatches(ParseObject parseObject) {
        int followerCount = parseObject.getInt(DesignerObject.COLUMN_LIKES);
        String follower = followerCount + " Followers";

        String watches = (parseObject.getInt(DesignerObject.COLUMN_WATCHFACE_COUNT)) + " Designs";
        return follower + DOT + watches;
    }

    /**
     * Prefixes the designer with "by " and appends the object's like text directly, with no
     * separator added here.
     */
    public static String getWatchDescription(WatchFaceObject watchFaceObject) {
        return "by "+ WatchFaceObj.getDesigner(watchFaceObject) + watchFaceObject.getLikeText();
    }

    public static String getWatches(ParseObject parseObject) {

        return parseObject.getInt(DesignerObject.COLUMN_WATCHFACE_COUNT) + " Designs";

    }

    public static String getProjectName(ParseObject parseObject) {
        return parseObject.getString("projectName");
    }

    /**
     * A row counts as new when fileUpdatedAt falls within the last 14 days; rows without that date
     * are never new.
     */
    public static boolean isNew(ParseObject parseObject) {
        boolean isNew = false;
        Date date = parseObject.getDate("fileUpdatedAt");
        if(date != null) {
            long time = date.getTime();
            // Fourteen days in milliseconds is 1,209,600,000, which still fits in an int before it
            // is widened to long. The cutoff is now minus that span, and any later time counts as
            // new.
            long now = System.currentTimeMillis() - (1000*60*60*24*14);
            if(now < time){
                isNew = true;
            }
        }
        return isNew;
    }
}
