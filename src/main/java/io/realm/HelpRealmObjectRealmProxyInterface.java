/*
 * Pairs a realmGet$ and a realmSet$ method with each stored help entry field, named after that
 * field. The no and order getters return primitive ints, so they never return null.
 */
package io.realm;

import java.util.Date;

/**
 * Every HelpRealmObject field access goes through these accessors, so a managed proxy can send
 * reads and writes to its row.
 */
public abstract interface HelpRealmObjectRealmProxyInterface
{
  public abstract String realmGet$objectId();

  public abstract void realmSet$objectId(String paramString);

  public abstract int realmGet$no();

  public abstract void realmSet$no(int paramInt);

  public abstract String realmGet$answer();

  public abstract void realmSet$answer(String paramString);

  public abstract String realmGet$question();

  public abstract void realmSet$question(String paramString);

  public abstract String realmGet$type();

  public abstract void realmSet$type(String paramString);

  public abstract int realmGet$order();

  public abstract void realmSet$order(int paramInt);

  public abstract Date realmGet$createdAt();

  public abstract void realmSet$createdAt(Date paramDate);

  public abstract Date realmGet$updatedAt();

  public abstract void realmSet$updatedAt(Date paramDate);

  /**
   * The lang field is a String with its own accessor pair, declared after the timestamps.
   */
  public abstract String realmGet$lang();

  public abstract void realmSet$lang(String paramString);
}
