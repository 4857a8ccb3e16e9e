/*
 * Holds one notice record for Realm storage, keyed by the string noticeNo. It carries banner
 * fields, title and body text, a language code, a list image, a category number and a
 * display-start value. Public getters read through the realmGet$ methods, so a Realm proxy can
 * serve managed objects. The only derived value is getCategoryStrId, which turns the numeric
 * category into an Android string resource id. The class is also Serializable, and its own fields
 * are all strings and primitives.
 */
package dd.solverio.data.realm;

import dd.solverio.R;

import io.realm.NoticeRealmObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class NoticeRealmObject extends RealmObject implements NoticeRealmObjectRealmProxyInterface, Serializable {

    /**
     * This string holds the name of the primary key field, so it must match the noticeNo field
     * name. Renaming the field without updating this constant would make lookups by this name miss
     * the key.
     */
    public static final String PRIMARYKEY = "noticeNo";

    /**
     * Realm keeps noticeNo unique among stored notices.
     */
    @PrimaryKey
    private String noticeNo;
    private String languageCode;
    private String bannerImageUrl;
    private String bannerTitle;
    private String bannerAndroidLanding;
    private String newNoticeYn;
    private String title;
    private String categoryName;
    private String contents;
    /**
     * getCategoryStrId reads this number to choose the category label.
     */
    private int noticeCategoryNo;
    private long displayStartYmdt;
    private String listImageUrl;

    public NoticeRealmObject() {
        // A Realm proxy must set up its object context before its accessors run. A plain instance
        // keeps its values in the fields above.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getNoticeNo() {
        return realmGet$noticeNo();
    }

    public String getBannerImageUrl() {
        return realmGet$bannerImageUrl();
    }

    public String getLanguageCode() {
        return realmGet$languageCode();
    }

    public String getBannerTitle() {
        return realmGet$bannerTitle();
    }

    public String getBannerAndroidLanding() {
        return realmGet$bannerAndroidLanding();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getCategoryName() {
        return realmGet$categoryName();
    }

    public String getContents() {
        return realmGet$contents();
    }

    public String getNewNoticeYn() {
        return realmGet$newNoticeYn();
    }

    public int getNoticeCategoryNo() {
        return realmGet$noticeCategoryNo();
    }

    /**
     * Maps the category numbers 101 to 105 to their label resources; for example, 103 gives
     * R.string.notice_category_new. Any other number, including the default 0 of a fresh plain
     * instance, returns 0. Android never assigns 0 as a resource id, so callers must check for 0
     * before passing the result to getString, which would otherwise throw
     * Resources.NotFoundException.
     */
    public int getCategoryStrId() {
        int categoryNo = realmGet$noticeCategoryNo();
        switch (categoryNo) {
            case 101:
                return R.string.notice_category_about_service;
            case 102:
                return R.string.notice_category_notice;
            case 103:
                return R.string.notice_category_new;
            case 104:
                return R.string.notice_category_recent_update;
            case 105:
                return R.string.notice_category_promotion;
        }

        return 0;

    }

    public long getDisplayStartYmdt() {
        return realmGet$displayStartYmdt();
    }

    public String getListImageUrl() {
        return realmGet$listImageUrl();
    }

    /**
     * A Realm proxy overrides each of these accessors to reach the stored row. These bodies only
     * return and set the fields of an unmanaged instance, which is the form Java serialization
     * writes.
     */
    @Override
    public String realmGet$bannerAndroidLanding() {
        return bannerAndroidLanding;
    }

    @Override
    public String realmGet$bannerImageUrl() {
        return bannerImageUrl;
    }

    @Override
    public String realmGet$bannerTitle() {
        return bannerTitle;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public String realmGet$contents() {
        return contents;
    }

    @Override
    public long realmGet$displayStartYmdt() {
        return displayStartYmdt;
    }

    @Override
    public String realmGet$languageCode() {
        return languageCode;
    }

    @Override
    public String realmGet$listImageUrl() {
        return listImageUrl;
    }

    @Override
    public String realmGet$newNoticeYn() {
        return newNoticeYn;
    }

    @Override
    public int realmGet$noticeCategoryNo() {
        return noticeCategoryNo;
    }

    @Override
    public String realmGet$noticeNo() {
        return noticeNo;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$bannerAndroidLanding(String bannerAndroidLanding) {
        this.bannerAndroidLanding = bannerAndroidLanding;
    }

    @Override
    public void realmSet$bannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    @Override
    public void realmSet$bannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    @Override
    public void realmSet$categoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public void realmSet$contents(String contents) {
        this.contents = contents;
    }

    @Override
    public void realmSet$displayStartYmdt(long displayStartYmdt) {
        this.displayStartYmdt = displayStartYmdt;
    }

    @Override
    public void realmSet$languageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public void realmSet$listImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    @Override
    public void realmSet$newNoticeYn(String newNoticeYn) {
        this.newNoticeYn = newNoticeYn;
    }

    @Override
    public void realmSet$noticeCategoryNo(int noticeCategoryNo) {
        this.noticeCategoryNo = noticeCategoryNo;
    }

    @Override
    public void realmSet$noticeNo(String noticeNo) {
        this.noticeNo = noticeNo;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
