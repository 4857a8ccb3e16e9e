/*
 * Pairs a realmGet$ and a realmSet$ method with each stored brand field. The text after the dollar
 * sign repeats the model's field name, so renaming a field means renaming its pair here. The types
 * follow the fields: strings for texts and links, int for the number, and Date for the two
 * timestamps.
 */
package io.realm;

import java.util.Date;

/**
 * Every BrandRealmObject field access goes through these accessors, so a managed proxy can send
 * reads and writes to its row.
 */
public abstract interface BrandRealmObjectRealmProxyInterface
{
  public abstract String realmGet$objectId();

  public abstract void realmSet$objectId(String paramString);

  /**
   * The no field is a primitive int, so its getter never returns null; an unset value reads 0.
   */
  public abstract int realmGet$no();

  public abstract void realmSet$no(int paramInt);

  public abstract String realmGet$aboutStory();

  public abstract void realmSet$aboutStory(String paramString);

  public abstract String realmGet$bestWatchface1();

  public abstract void realmSet$bestWatchface1(String paramString);

  public abstract String realmGet$bestWatchface2();

  public abstract void realmSet$bestWatchface2(String paramString);

  public abstract String realmGet$introBackground();

  public abstract void realmSet$introBackground(String paramString);

  public abstract String realmGet$siteUrl();

  public abstract void realmSet$siteUrl(String paramString);

  public abstract String realmGet$title();

  public abstract void realmSet$title(String paramString);

  public abstract String realmGet$tabStoryTitle();

  public abstract void realmSet$tabStoryTitle(String paramString);

  /**
   * This is a separate field from tabStoryTitle above, spelled as it stands in the model.
   */
  public abstract String realmGet$tapWatchsTitle();

  public abstract void realmSet$tapWatchsTitle(String paramString);

  /**
   * createdAt and updatedAt are java.util.Date fields, each with its own getter and setter pair.
   */
  public abstract Date realmGet$createdAt();

  public abstract void realmSet$createdAt(Date paramDate);

  public abstract Date realmGet$updatedAt();

  public abstract void realmSet$updatedAt(Date paramDate);
}
