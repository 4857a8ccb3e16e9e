/*
 * Holds one brand record for Realm storage: a string primary key, a number, text fields for the
 * story, two featured watchfaces, an intro background, a site address and tab titles, plus
 * creation and update dates. Each public getter reads through its realmGet$ method instead of the
 * field. On a Realm-managed proxy, that override reads the stored row, while an unmanaged instance
 * just returns its own field. The class has no public setters, so values are written only through
 * the realmSet$ methods.
 */
package dd.solverio.data.realm;

import io.realm.BrandRealmObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class BrandRealmObject extends RealmObject implements BrandRealmObjectRealmProxyInterface {
    /**
     * Realm treats objectId as the primary key, so no two stored brands can share the same value.
     */
    @PrimaryKey
    private String objectId;
    /**
     * The no field has realmGet$/realmSet$ accessors but no public getter, so plain callers reach
     * it only through the proxy interface.
     */
    private int no;

    private String aboutStory;
    private String bestWatchface1;
    private String bestWatchface2;
    private String introBackground;
    private String siteUrl;
    private String title;
    private String tabStoryTitle;
    private String tapWatchsTitle;

    private Date createdAt;
    private Date updatedAt;

    public BrandRealmObject() {
        // A Realm proxy subclass must set up its object context before any accessor runs. A plain
        // instance created with new skips this and keeps its values in the fields above.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getObjectId() {
        // This goes through realmGet$objectId rather than reading the field, so a proxy's override
        // can supply the stored value.
        return realmGet$objectId();
    }

    public String getAboutStory() {
        return realmGet$aboutStory();
    }

    public String getBestWatchface1() {
        return realmGet$bestWatchface1();
    }

    public String getBestWatchface2() {
        return realmGet$bestWatchface2();
    }

    public String getIntroBackground() {
        return realmGet$introBackground();
    }

    public String getSiteUrl() {
        return realmGet$siteUrl();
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

    public String getTabStoryTitle() {
        return realmGet$tabStoryTitle();
    }

    public String getTapWatchsTitle() {
        return realmGet$tapWatchsTitle();
    }

    /**
     * On a plain instance these accessors return and set the fields directly. A Realm proxy
     * overrides each one to read and write the stored row instead, so any extra logic placed here
     * would not run for managed objects.
     */
    @Override
    public String realmGet$aboutStory() {
        return aboutStory;
    }

    @Override
    public String realmGet$bestWatchface1() {
        return bestWatchface1;
    }

    @Override
    public String realmGet$bestWatchface2() {
        return bestWatchface2;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$introBackground() {
        return introBackground;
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
    public String realmGet$siteUrl() {
        return siteUrl;
    }

    @Override
    public String realmGet$tabStoryTitle() {
        return tabStoryTitle;
    }

    @Override
    public String realmGet$tapWatchsTitle() {
        return tapWatchsTitle;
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
    public void realmSet$aboutStory(String aboutStory) {
        this.aboutStory = aboutStory;
    }

    @Override
    public void realmSet$bestWatchface1(String bestWatchface1) {
        this.bestWatchface1 = bestWatchface1;
    }

    @Override
    public void realmSet$bestWatchface2(String bestWatchface2) {
        this.bestWatchface2 = bestWatchface2;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$introBackground(String introBackground) {
        this.introBackground = introBackground;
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
    public void realmSet$siteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    @Override
    public void realmSet$tabStoryTitle(String tabStoryTitle) {
        this.tabStoryTitle = tabStoryTitle;
    }

    @Override
    public void realmSet$tapWatchsTitle(String tapWatchsTitle) {
        this.tapWatchsTitle = tapWatchsTitle;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
