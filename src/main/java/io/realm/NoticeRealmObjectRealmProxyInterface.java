/*
 * Declares a realmGet$ getter and a realmSet$ setter for each of twelve notice fields: ten String
 * fields, the int noticeCategoryNo and the long displayStartYmdt.
 */
package io.realm;

/**
 * Every NoticeRealmObject field access goes through these accessors, so a managed proxy can send
 * reads and writes to its row.
 */
public abstract interface NoticeRealmObjectRealmProxyInterface
{
  public abstract String realmGet$noticeNo();

  public abstract void realmSet$noticeNo(String paramString);

  public abstract String realmGet$languageCode();

  public abstract void realmSet$languageCode(String paramString);

  public abstract String realmGet$bannerImageUrl();

  public abstract void realmSet$bannerImageUrl(String paramString);

  public abstract String realmGet$bannerTitle();

  public abstract void realmSet$bannerTitle(String paramString);

  public abstract String realmGet$bannerAndroidLanding();

  public abstract void realmSet$bannerAndroidLanding(String paramString);

  /**
   * newNoticeYn is typed as a String rather than a boolean, so the interface itself places no
   * limit on the values it carries.
   */
  public abstract String realmGet$newNoticeYn();

  public abstract void realmSet$newNoticeYn(String paramString);

  public abstract String realmGet$title();

  public abstract void realmSet$title(String paramString);

  public abstract String realmGet$categoryName();

  public abstract void realmSet$categoryName(String paramString);

  public abstract String realmGet$contents();

  public abstract void realmSet$contents(String paramString);

  /**
   * The category number is a primitive int, so unlike the String fields it can never be read or
   * written as null.
   */
  public abstract int realmGet$noticeCategoryNo();

  public abstract void realmSet$noticeCategoryNo(int paramInt);

  /**
   * displayStartYmdt is a primitive long and is likewise never null; nothing here fixes what unit
   * or format the number holds.
   */
  public abstract long realmGet$displayStartYmdt();

  public abstract void realmSet$displayStartYmdt(long paramLong);

  public abstract String realmGet$listImageUrl();

  public abstract void realmSet$listImageUrl(String paramString);
}
