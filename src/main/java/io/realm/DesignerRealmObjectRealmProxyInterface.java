/*
 * Pairs a realmGet$ and a realmSet$ method with each stored designer field, named after that
 * field. The counts are primitive ints, the texts are Strings, and the timestamps are Dates.
 */
package io.realm;

import java.util.Date;

/**
 * Every DesignerRealmObject field access goes through these accessors, so a managed proxy can send
 * reads and writes to its row.
 */
public abstract interface DesignerRealmObjectRealmProxyInterface
{
  public abstract String realmGet$objectId();

  public abstract void realmSet$objectId(String paramString);

  public abstract int realmGet$no();

  public abstract void realmSet$no(int paramInt);

  /**
   * The field is named isBrand, so its accessors are realmGet$isBrand and realmSet$isBrand. It is
   * distinct from the String field brand, whose pair follows below.
   */
  public abstract boolean realmGet$isBrand();

  public abstract void realmSet$isBrand(boolean paramBoolean);

  public abstract String realmGet$brand();

  public abstract void realmSet$brand(String paramString);

  public abstract String realmGet$title();

  public abstract void realmSet$title(String paramString);

  public abstract String realmGet$description();

  public abstract void realmSet$description(String paramString);

  /**
   * followers, likesCount and likes are three separate int fields, and none of them is derived
   * from another here.
   */
  public abstract int realmGet$followers();

  public abstract void realmSet$followers(int paramInt);

  public abstract int realmGet$likesCount();

  public abstract void realmSet$likesCount(int paramInt);

  public abstract int realmGet$likes();

  public abstract void realmSet$likes(int paramInt);

  /**
   * The watchfaces field is an int, stored like the other counts.
   */
  public abstract int realmGet$watchfaces();

  public abstract void realmSet$watchfaces(int paramInt);

  public abstract String realmGet$icon();

  public abstract void realmSet$icon(String paramString);

  public abstract String realmGet$tags();

  public abstract void realmSet$tags(String paramString);

  public abstract int realmGet$count();

  public abstract void realmSet$count(int paramInt);

  public abstract Date realmGet$createdAt();

  public abstract void realmSet$createdAt(Date paramDate);

  public abstract Date realmGet$updatedAt();

  public abstract void realmSet$updatedAt(Date paramDate);

  public abstract String realmGet$search();

  public abstract void realmSet$search(String paramString);
}
