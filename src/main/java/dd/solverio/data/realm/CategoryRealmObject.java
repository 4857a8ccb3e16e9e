/*
 * Holds one category record for Realm storage: a string primary key, display text, an order
 * number, a visibility flag, creation and update dates, and a count and a search string. Unlike
 * the other fields, count and search have public setters. Every getter and setter goes through its
 * realmGet$/realmSet$ method, so a Realm proxy's overrides handle managed objects while plain
 * instances use the fields.
 */
package dd.solverio.data.realm;

import io.realm.CategoryRealmObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class CategoryRealmObject extends RealmObject implements CategoryRealmObjectRealmProxyInterface {
    /**
     * Realm keeps objectId unique among stored categories because it is the primary key.
     */
    @PrimaryKey
    private String objectId;
    private int no;

    private String bestWatchFace;
    private String name;
    /**
     * Both order and visible are plain primitives. On a fresh plain instance they start at 0 and
     * false until their realmSet$ methods are called.
     */
    private int order;
    private String title;
    private Date createdAt;
    private Date updatedAt;
    private boolean visible;
    /**
     * Only count and search can be written through public setters. On a managed instance, Realm
     * requires those writes to happen inside a write transaction and throws otherwise.
     */
    private int count;
    private String search;

    public CategoryRealmObject() {
        // A Realm proxy must set up its object context before its accessors are used. A plain
        // instance skips this branch and stores values in its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getObjectId() {
        return realmGet$objectId();
    }

    public String getBestWatchFace() {
        return realmGet$bestWatchFace();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public boolean isVisible() {
        return realmGet$visible();
    }

    public int getCount() {
        return realmGet$count();
    }

    /**
     * This delegates to realmSet$count so that a proxy's override persists the value for a managed
     * object.
     */
    public void setCount(int count) {
        realmSet$count(count);
    }

    public String getSearch() {
        return realmGet$search();
    }

    public void setSearch(String search) {
        realmSet$search(search);
    }

    /**
     * A Realm proxy overrides these accessors to reach the stored row, so these bodies only serve
     * unmanaged instances.
     */
    @Override
    public String realmGet$bestWatchFace() {
        return bestWatchFace;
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
    public String realmGet$name() {
        return name;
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
    public int realmGet$order() {
        return order;
    }

    @Override
    public String realmGet$search() {
        return search;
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
    public boolean realmGet$visible() {
        return visible;
    }

    @Override
    public void realmSet$bestWatchFace(String bestWatchFace) {
        this.bestWatchFace = bestWatchFace;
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
    public void realmSet$name(String name) {
        this.name = name;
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
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$search(String search) {
        this.search = search;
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
    public void realmSet$visible(boolean visible) {
        this.visible = visible;
    }
}
