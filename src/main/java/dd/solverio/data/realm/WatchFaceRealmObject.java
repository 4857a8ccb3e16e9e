/*
 * Realm-persisted watch face record whose getters turn raw stored strings into display values.
 * Tags and functions are each stored as one bracketed, comma-space separated string and are parsed
 * again on every call; getVisibleTagList, isFree and getFunctionsText build on that raw text. The
 * like count and like text add the current user's like from LikeManager to the stored count.
 * Preview thumbnails read a parameter from app resources through AppContextHolder, so both of
 * those singletons must be ready first. isNew compares the stored date with the current clock.
 */
package dd.solverio.data.realm;

import android.content.Context;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WatchFaceRealmObject extends RealmObject {

    public static String DOT = " ・ ";

    @PrimaryKey
    @Index
    private String objectId;
    private int no;
    private int order;
    /**
     * Raw tag text such as "[Free, Digital]", parsed by getTags rather than stored as a list.
     */
    private String tags;
    private int likes;
    private int likesCount;
    private String packageNameAndroid;
    private String title;
    private String projectName;
    private String artist;
    private String artistId;
    private String watchface;
    private String description;
    private String functions;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String image5;
    private String preview_round;
    private String preview_square;
    private String featuredBanner;
    private Date date;
    private Date updatedAt;
    private Date createdAt;
    private String price;
    private String product_type;
    private String search;
    private boolean liveWatch;
    private String lwBackground;
    private String lwThumbnail;
    private String lwPrice;

    public WatchFaceRealmObject() {
    }

    /**
     * Strips one surrounding pair of square brackets, then splits on the exact separator ", ". For
     * example "[Free, Digital]" gives ["Free", "Digital"] and "[]" gives an empty list. Null tags
     * give null. The result is a fixed-size list backed by the split array.
     */
    public List<String> getTags() {
        String tagsString = tags;
        if (StringUtils.startsWith(tags, "[") && StringUtils.endsWith(tags, "]")) {
            tagsString = StringUtils.substring(tags, 1, tags.length() - 1);
        }

        String[] split = StringUtils.splitByWholeSeparator(tagsString, ", ");
        if (split == null) {
            return null;
        }
        return Arrays.asList(split);
    }

    /**
     * Parses the functions string exactly as getTags parses tags: it drops one outer bracket pair
     * and splits on ", ". Null functions give null.
     */
    public List<String> getFunctions() {
        String functionsString = functions;
        if (StringUtils.startsWith(functions, "[") && StringUtils.endsWith(functions, "]")) {
            functionsString = StringUtils.substring(functions, 1, functions.length() - 1);
        }

        String[] split = StringUtils.splitByWholeSeparator(functionsString, ", ");
        if (split == null) {
            return null;
        }
        return Arrays.asList(split);
    }

    public String getObjectId() {
        return objectId;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getFeaturedBanner() {
        return featuredBanner;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public String getImage5() {
        return image5;
    }

    // stored count plus one if the current user has liked this face
    public int getLikes() {
        return likesCount + (LikeManager.getInstance().isLiked(objectId) ? 1 : 0);
    }

    public int getOrder() {
        return order;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTitle() {
        return title;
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

    public String getPackageNameAndroid() {
        return packageNameAndroid;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Maps indexes 1 to 5 onto image1 to image5. Any other index yields null.
     */
    public String getImageUrl(final int i) {
        String imageUrl = null;
        switch (i) {
            case 1:
                imageUrl = getImage1();
                break;
            case 2:
                imageUrl = getImage2();
                break;
            case 3:
                imageUrl = getImage3();
                break;
            case 4:
                imageUrl = getImage4();
                break;
            case 5:
                imageUrl = getImage5();
                break;
        }

        // Treats an empty string like a missing value, so callers get null rather than "".
        if(!StringUtils.isNotEmpty(imageUrl)) {
            imageUrl = null;
        }

        return imageUrl;
    }

    /**
     * Returns "" for zero likes, the singular resource for exactly one and the plural resource
     * otherwise. Because getLikes adds the user's own like, a stored count of 0 that the user has
     * liked gives 1 and the singular text.
     */
    public String getLikeText(Context context) {
        int likes = getLikes();
        String text = "";
        switch (likes) {
            case 0:
                break;
            case 1:
                text = String.format(context.getResources().getString(R.string.watchface_like1), SolveRioApp2.formatCount(likes));
                break;
            default:
                text = String.format(context.getResources().getString(R.string.watchface_like2), SolveRioApp2.formatCount(likes));
                break;
        }
        return text;
    }

    /**
     * Case-sensitive substring test on the raw tags string, so a tag text containing lowercase
     * "free" counts and "Free" alone does not. Null tags give false.
     */
    public boolean isFree() {
        return StringUtils.contains(tags, "free");
    }

    /**
     * Picks the round or square preview URL. For thumbnails it appends "?" and the thumbParameter
     * string resource. A null URL stays null and gets no parameter.
     */
    public String getPreviewUrl(boolean round, boolean thumb) {
        String previewUrl;
        if (round) {
            previewUrl = preview_round;
        } else {
            previewUrl = preview_square;
        }

        if (thumb && previewUrl != null) {
            previewUrl += "?" + AppContextHolder.getContext().getString(R.string.thumbParameter);
        }

        return previewUrl;
    }

    public boolean isLiveWatch() {
        return liveWatch;
    }

    public String getLwBackground() {
        return lwBackground;
    }

    public String getLwThumbnail() {
        return lwThumbnail;
    }

    public String getLwPrice() {
        return lwPrice;
    }

    // new when dated within the last 14 days
    public boolean isNew() {
        if (getDate() == null) {
            return false;
        }

        long dateLong = getDate().getTime();
        long currentLong = new Date().getTime();
        // 14 days is 1,209,600,000 ms, which still fits in int arithmetic before widening to long.
        long expectLong = currentLong - (1000 * 60 * 60 * 24 * 14);

        // Strict bounds on both sides: dates in the future, or exactly 14 days old, are not new.
        return expectLong < dateLong && dateLong < currentLong;
    }

    /**
     * Keeps only tags whose first character is an uppercase ASCII letter, e.g. ["Free", "digital"]
     * gives ["Free"]. Returns an empty list, not null, when there are no tags.
     */
    public List<String> getVisibleTagList() {
        List<String> strings = new ArrayList<String>();

        List<String> tags = getTags();
        if (tags == null) {
            return strings;
        }

        for (String s : tags) {
            char firstChar = s.charAt(0);
            if (firstChar < 'A' || firstChar > 'Z')
                continue;

            strings.add(s);
        }
        return strings;
    }

    /**
     * Takes the text after the last "/" and before the first "?", e.g. "a/b/face.ldw?v=2" gives
     * "face.ldw". With no "/", lastIndexOf returns -1, so extraction starts at index 0.
     */
    public String getLdwFileName() {
        if (watchface != null) {
            int begin = watchface.lastIndexOf("/");
            int end;
            if (watchface.contains("?"))
                end = watchface.indexOf("?");
            else
                end = watchface.length();
            return StringUtils.substring(watchface, begin + 1, end);
        }
        return null;
    }

    /**
     * Rejoins the parsed functions with ", ", so "[Steps, Battery]" becomes "Steps, Battery". Null
     * functions give null.
     */
    public String getFunctionsText() {
        List<String> functionList = getFunctions();
        return StringUtils.join(functionList, ", ");
    }
}
