/*
 * Pairs a realmGet$ and a realmSet$ method with each stored category field, named after that
 * field. The getters for no, order, count and visible return primitives, so they can never be
 * null.
 */
package io.realm;

import java.util.Date;

/**
 * Every CategoryRealmObject field access goes through these accessors, so a managed proxy can send
 * reads and writes to its row.
 */
public abstract interface CategoryRealmObjectRealmProxyInterface
{
  public abstract String realmGet$objectId();

  public abstract void realmSet$objectId(String paramString);

  public abstract int realmGet$no();

  public abstract void realmSet$no(int paramInt);

  public abstract String realmGet$bestWatchFace();

  public abstract void realmSet$bestWatchFace(String paramString);

  public abstract String realmGet$name();

  public abstract void realmSet$name(String paramString);

  /**
   * The order field is an int kept apart from no; each has its own accessor pair.
   */
  public abstract int realmGet$order();

  public abstract void realmSet$order(int paramInt);

  public abstract String realmGet$title();

  public abstract void realmSet$title(String paramString);

  public abstract Date realmGet$createdAt();

  public abstract void realmSet$createdAt(Date paramDate);

  public abstract Date realmGet$updatedAt();

  public abstract void realmSet$updatedAt(Date paramDate);

  /**
   * The visible field is a primitive boolean, so an unset value reads false.
   */
  public abstract boolean realmGet$visible();

  public abstract void realmSet$visible(boolean paramBoolean);

  public abstract int realmGet$count();

  public abstract void realmSet$count(int paramInt);

  /**
   * The search field is a plain String with its own pair, stored like any other field.
   */
  public abstract String realmGet$search();

  public abstract void realmSet$search(String paramString);
}
