package io.realm;

/**
 * Every HeaderRealmObject field access goes through these accessors, so a managed proxy can send
 * reads and writes to its row.
 */
public abstract interface HeaderRealmObjectRealmProxyInterface
{
  public abstract String realmGet$title();

  public abstract void realmSet$title(String paramString);

  public abstract boolean realmGet$padding();

  public abstract void realmSet$padding(boolean paramBoolean);
}
