/*
 * Declares the get/set pairs for the four persisted fields, through which the static helpers read
 * and write any UserRealmObject, managed or unmanaged, via a cast.
 */
package io.realm;

public abstract interface UserRealmObjectRealmProxyInterface
{
  public abstract int realmGet$no();

  public abstract void realmSet$no(int paramInt);

  public abstract String realmGet$displayName();

  public abstract void realmSet$displayName(String paramString);

  public abstract String realmGet$profile();

  public abstract void realmSet$profile(String paramString);

  public abstract String realmGet$designer();

  public abstract void realmSet$designer(String paramString);
}
