/*
 * Holds one designer record for Realm storage and derives three views from it. It splits one
 * comma-separated string into a tag list. It computes a like total that adds one when LikeManager
 * reports this objectId as liked. It builds a localized likes-and-designs label from Android
 * string resources. Public accessors go through the realmGet$/realmSet$ methods, so a Realm proxy
 * serves managed objects and plain instances use their fields. Only count and search have public
 * setters.
 */
package dd.solverio.data.realm;

import android.content.Context;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;

import io.realm.DesignerRealmObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DesignerRealmObject extends RealmObject implements DesignerRealmObjectRealmProxyInterface {
    /**
     * Separator placed between the two parts of getFollowerWatches: a space, U+30FB, and a space.
     * The field is public static and not final, so reassigning it changes every label built
     * afterwards.
     */
    public static String DOT = " \u30fb ";

    @PrimaryKey
    private String objectId;
    private int no;

    /**
     * Stored separately from brand, and read through isBrand.
     */
    private boolean isBrand;
    private String brand;
    private String title;
    private String description;
    /**
     * There are three count fields here. getLikes reads likesCount only. followers has its own
     * getter. likes is reached only through realmGet$likes.
     */
    private int followers;
    private int likesCount;
    private int likes;
    private int watchfaces;
    private String icon;
    /**
     * All tags are kept as one comma-separated string, and getTags splits it on every read.
     */
    private String tags;

    /**
     * This count is the designs figure shown by getFollowerWatches, and setCount can overwrite it.
     */
    private int count;

    private Date createdAt;
    private Date updatedAt;

    private String search;

    public DesignerRealmObject() {
        // A Realm proxy must set up its object context before any accessor runs. A plain instance
        // keeps its values in the fields above.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public List<String> getTags() {
        // defaultString turns a null tags value into an empty string, and splitting that yields an
        // empty list. StringUtils.split drops empty tokens but does not trim spaces, so "a,,b"
        // gives [a, b] while "a, b" gives [a, " b"]. The result from Arrays.asList is fixed-size,
        // so adding or removing elements throws.
        return Arrays.asList(StringUtils.split(StringUtils.defaultString(realmGet$tags()), ','));
    }

    public String getObjectId() {
        return realmGet$objectId();
    }

    public String getBrand() {
        return realmGet$brand();
    }

    public boolean isBrand() {
        return realmGet$isBrand();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public int getFollowers() {
        return realmGet$followers();
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public int getLikes() {
        // The total is likesCount plus one when LikeManager reports this objectId as liked. For
        // example, a stored likesCount of 10 shows 11 when liked and 10 otherwise.
        return realmGet$likesCount() + (LikeManager.getInstance().isLiked(realmGet$objectId()) ? 1 : 0);
    }

    public int getWatchfaces() {
        return realmGet$watchfaces();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public int getCount() {
        return realmGet$count();
    }

    public void setCount(int count) {
        // On a managed instance, this write must happen inside a Realm write transaction.
        realmSet$count(count);
    }

    public String getSearch() {
        return realmGet$search();
    }

    public void setSearch(String search) {
        realmSet$search(search);
    }

    /**
     * The label is the likes text, then DOT, then the designs text. Each part comes from a format
     * resource with a count passed through SolveRioApp2.formatCount. The follower part uses
     * getLikes, not followers.
     */
    public String getFollowerWatches(Context context) {
        int likes = getLikes();

        // The resource text is used as the format string, so it must contain a placeholder that
        // accepts the formatCount result.
        String follower = String.format(context.getResources().getString(R.string.watchface_follower), SolveRioApp2.formatCount(likes));
        // This part is built from the count field, not watchfaces.
        String design = String.format(context.getResources().getString(R.string.watchface_category_designs), SolveRioApp2.formatCount(getCount()));
        return follower + DOT + design;
    }

    /**
     * A Realm proxy overrides these accessors to read and write the stored row, so these bodies
     * only serve unmanaged instances.
     */
    @Override
    public String realmGet$brand() {
        return brand;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public int realmGet$followers() {
        return followers;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public boolean realmGet$isBrand() {
        return isBrand;
    }

    @Override
    public int realmGet$likes() {
        return likes;
    }

    @Override
    public int realmGet$likesCount() {
        return likesCount;
    }

    @Override
    public int realmGet$no() {
        return no;
    }

    @Override
    public String realmGet$objectId() {
        return objectId;
    }

    @Override
    public String realmGet$search() {
        return search;
    }

    @Override
    public String realmGet$tags() {
        return tags;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$watchfaces() {
        return watchfaces;
    }

    @Override
    public void realmSet$brand(String brand) {
        this.brand = brand;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$followers(int followers) {
        this.followers = followers;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$isBrand(boolean isBrand) {
        this.isBrand = isBrand;
    }

    @Override
    public void realmSet$likes(int likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$likesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    @Override
    public void realmSet$no(int no) {
        this.no = no;
    }

    @Override
    public void realmSet$objectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void realmSet$search(String search) {
        this.search = search;
    }

    @Override
    public void realmSet$tags(String tags) {
        this.tags = tags;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$watchfaces(int watchfaces) {
        this.watchfaces = watchfaces;
    }
}
