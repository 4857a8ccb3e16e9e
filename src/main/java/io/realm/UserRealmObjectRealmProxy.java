/*
 * Maps the UserRealmObject model onto a Realm table with four columns: a required int "no" and
 * three nullable strings. Managed instances read and write their fields directly from a database
 * row. Column positions are resolved from the schema into UserRealmObjectColumnInfo, which the
 * accessors and the bulk insert helpers share. Accessors go through a ProxyState that
 * realm$injectObjectContext fills from the thread's current object context, and it must run before
 * any getter or setter. Static helpers build objects from JSON or a JSON stream, copy objects into
 * a Realm, insert them with an identity cache, and make detached unmanaged copies.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import dd.solverio.data.realm.UserRealmObject;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending the model class lets a managed instance be handed out wherever a UserRealmObject is
 * expected, while each field access goes through the realmGet$/realmSet$ overrides to the
 * underlying row.
 */
@SuppressWarnings("all")
public class UserRealmObjectRealmProxy extends UserRealmObject
  implements RealmObjectProxy, UserRealmObjectRealmProxyInterface
{

  /**
   * Holds the native column index of each of the four persisted fields; indexes are looked up by
   * property name, not assumed from declaration order.
   */
  static final class UserRealmObjectColumnInfo extends ColumnInfo {
    long noIndex;
    long displayNameIndex;
    long profileIndex;
    long designerIndex;

    UserRealmObjectColumnInfo(OsSchemaInfo schemaInfo)  
    {
      // The 4 is the number of columns tracked and matches the four addColumnDetails calls below.
      super(4);
      // The schema entry is looked up by the same class name that createExpectedObjectSchemaInfo
      // gives to the builder.
      OsObjectSchemaInfo info = schemaInfo.getObjectSchemaInfo("UserRealmObject");
      this.noIndex = addColumnDetails("no", info);
      this.displayNameIndex = addColumnDetails("displayName", info);
      this.profileIndex = addColumnDetails("profile", info);
      this.designerIndex = addColumnDetails("designer", info);
    }

    /**
     * Used by copy(boolean); the mutable flag goes to the base class, then copy(src, this) fills
     * in the four indexes.
     */
    UserRealmObjectColumnInfo(ColumnInfo src, boolean mutable)  
    {
      super(src, mutable);
      copy(src, this);
    }

    /**
     * Returns a separate instance, so the caller holds its own set of indexes apart from this one.
     */
    protected final ColumnInfo copy(boolean mutable)  
    {
      return new UserRealmObjectColumnInfo(this, mutable);
    }

    /**
     * Both arguments must be UserRealmObjectColumnInfo; any other ColumnInfo subtype fails with
     * ClassCastException at the casts.
     */
    protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst)  
    {
      UserRealmObjectColumnInfo src = (UserRealmObjectColumnInfo)rawSrc;
      UserRealmObjectColumnInfo dst = (UserRealmObjectColumnInfo)rawDst;
      dst.noIndex = src.noIndex;
      dst.displayNameIndex = src.displayNameIndex;
      dst.profileIndex = src.profileIndex;
      dst.designerIndex = src.designerIndex;
    }
  }

  /**
   * The table layout this proxy expects, built once when the class loads and returned by
   * getExpectedObjectSchemaInfo.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
  /**
   * Set only by realm$injectObjectContext; every accessor dereferences it, so they cannot run
   * before injection.
   */
  private UserRealmObjectColumnInfo columnInfo;
  /**
   * Carries the Realm, row, default-value flag and excluded fields for this instance; being
   * non-null also marks the context as already injected.
   */
  private ProxyState<UserRealmObject> proxyState;
  /**
   * Field names in column order, wrapped read-only so callers of getFieldNames cannot change the
   * shared list.
   */
  private static final List<String> FIELD_NAMES;
  static
  {
    List fieldNames = new ArrayList();
    fieldNames.add("no");
    fieldNames.add("displayName");
    fieldNames.add("profile");
    fieldNames.add("designer");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Relies on proxyState already being bound; once construction is marked finished, setters stop
   * taking the default-value path and write through validated row calls.
   */
  UserRealmObjectRealmProxy()
  {
    proxyState.setConstructionFinished();
  }

  /**
   * Takes the column info, Realm and row from the per-thread object context prepared before this
   * proxy is instantiated; the early return makes later calls no-ops, so the state is bound only
   * once.
   */
  public void realm$injectObjectContext()
  {
    if (proxyState != null) {
      return;
    }
    BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
    columnInfo = ((UserRealmObjectColumnInfo)context.getColumnInfo());
    proxyState = new ProxyState(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  /**
   * The validity check runs before the read, so a closed Realm or wrong-thread use fails here. The
   * stored long is narrowed to int, so a stored 2147483648 would come back as -2147483648.
   */
  @SuppressWarnings("cast")
  public int realmGet$no()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (int)proxyState.getRow$realm().getLong(columnInfo.noIndex);
  }

  /**
   * During construction a value, such as one from a field initializer, is written only when the
   * context accepts defaults, and the trailing true marks it as a default; otherwise it is
   * dropped. After construction each write checks Realm validity first.
   */
  public void realmSet$no(int value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.noIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.noIndex, value);
  }

  public String realmGet$displayName()
  {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.displayNameIndex);
  }

  /**
   * A null is stored as a column null, not an empty string; the construction path and the normal
   * path both branch on null the same way.
   */
  public void realmSet$displayName(String value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.displayNameIndex, row.getIndex(), true);
        return;
      }
      row.getTable().setString(columnInfo.displayNameIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.displayNameIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.displayNameIndex, value);
  }

  public String realmGet$profile()
  {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.profileIndex);
  }

  /**
   * Same two-phase rule as displayName: defaults are written only if accepted, and null becomes a
   * column null.
   */
  public void realmSet$profile(String value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.profileIndex, row.getIndex(), true);
        return;
      }
      row.getTable().setString(columnInfo.profileIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.profileIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.profileIndex, value);
  }

  public String realmGet$designer()
  {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.designerIndex);
  }

  /**
   * Same two-phase rule as displayName for the designer column.
   */
  public void realmSet$designer(String value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.designerIndex, row.getIndex(), true);
        return;
      }
      row.getTable().setString(columnInfo.designerIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.designerIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.designerIndex, value);
  }

  /**
   * The trailing flags are primary key, indexed and required. Only "no" is required, which matches
   * its primitive int accessor and the null rejection in both JSON paths.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo()
  {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("UserRealmObject");
    builder.addPersistedProperty("no", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("displayName", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("profile", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("designer", RealmFieldType.STRING, false, false, false);
    return builder.build();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo()
  {
    return expectedObjectSchemaInfo;
  }

  /**
   * Resolves real column indexes against the live schema, producing the type that
   * realm$injectObjectContext casts the context's column info to.
   */
  public static UserRealmObjectColumnInfo createColumnInfo(OsSchemaInfo schemaInfo)  
  {
    return new UserRealmObjectColumnInfo(schemaInfo);
  }

  /**
   * The table name is the model's class name with a "class_" prefix.
   */
  public static String getTableName()
  {
    return "class_UserRealmObject";
  }

  public static List<String> getFieldNames()
  {
    return FIELD_NAMES;
  }

  /**
   * Creates the managed row first, then applies only the keys present in the JSON, so absent keys
   * keep the values the row was created with. Example: {"no":5,"profile":null} sets no to 5 and
   * profile to null and leaves displayName and designer untouched. A JSON null for "no" throws
   * IllegalArgumentException because that column is required.
   */
  public static UserRealmObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
    throws JSONException
  {
    List<String> excludeFields = Collections.emptyList();
    // True lets defaults from the model's initializers be written while the object is constructed;
    // the empty list excludes no fields.
    UserRealmObject obj = (UserRealmObject)realm.createObjectInternal(UserRealmObject.class, true, excludeFields);
    UserRealmObjectRealmProxyInterface objProxy = (UserRealmObjectRealmProxyInterface)obj;
    if (json.has("no")) {
      if (json.isNull("no"))
        throw new IllegalArgumentException("Trying to set non-nullable field 'no' to null.");
      objProxy.realmSet$no(json.getInt("no"));
    }
    if (json.has("displayName")) {
      if (json.isNull("displayName")) {
        objProxy.realmSet$displayName(null);
      } else {
        objProxy.realmSet$displayName(json.getString("displayName"));
      }
    }
    if (json.has("profile")) {
      if (json.isNull("profile")) {
        objProxy.realmSet$profile(null);
      } else {
        objProxy.realmSet$profile(json.getString("profile"));
      }
    }
    if (json.has("designer")) {
      if (json.isNull("designer")) {
        objProxy.realmSet$designer(null);
      } else {
        objProxy.realmSet$designer(json.getString("designer"));
      }
    }
    return obj;
  }

  /**
   * Fills a plain unmanaged object while streaming and copies it into the Realm only at the end,
   * so an IOException or a bad "no" value stops the method before anything is copied.
   */
  @TargetApi(11)
  public static UserRealmObject createUsingJsonStream(Realm realm, JsonReader reader)
    throws IOException
  {
    UserRealmObject obj = new UserRealmObject();
    UserRealmObjectRealmProxyInterface objProxy = (UserRealmObjectRealmProxyInterface)obj;
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("no")) {
        if (reader.peek() == JsonToken.NULL) {
          // The null token is consumed before throwing; nextInt cannot read a null token.
          reader.skipValue(); throw new IllegalArgumentException("Trying to set non-nullable field 'no' to null.");
        }objProxy.realmSet$no(reader.nextInt());
      }
      else if (name.equals("displayName")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue(); objProxy.realmSet$displayName(null);
        }
        else {
          objProxy.realmSet$displayName(reader.nextString());
        }
      }
      else if (name.equals("profile")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue(); objProxy.realmSet$profile(null);
        }
        else {
          objProxy.realmSet$profile(reader.nextString());
        }
      }
      else if (name.equals("designer")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue(); objProxy.realmSet$designer(null);
        }
        else
        {
          objProxy.realmSet$designer(reader.nextString());
        }
      }
      else reader.skipValue();
    }

    // Reached only when hasNext is false, so the reader sits on the closing brace that endObject
    // expects.
    reader.endObject();

    // copyToRealm returns the managed counterpart, and that is what is returned; the local
    // unmanaged obj stays detached.
    return (UserRealmObject)realm.copyToRealm(obj);
  }

  /**
   * An object already managed by a Realm at the same path is returned unchanged. A managed object
   * from another thread is rejected. Otherwise the cache, keyed by source object, is consulted so
   * that an object reached twice maps to a single copy, and only then is a new row made.
   */
  public static UserRealmObject copyOrUpdate(Realm realm, UserRealmObject object, boolean update, Map<RealmModel, RealmObjectProxy> cache)
  {
    if ((object instanceof RealmObjectProxy)) {
      RealmObjectProxy proxy = (RealmObjectProxy)object;
      if (proxy.realmGet$proxyState().getRealm$realm() != null) {
        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        // The thread check comes before the path comparison, so a same-file object from another
        // thread is still rejected.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }

    BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
    RealmModel cachedRealmObject = (RealmObjectProxy)cache.get(object);
    if (cachedRealmObject != null) {
      return (UserRealmObject)cachedRealmObject;
    }

    return copy(realm, object, update, cache);
  }

  /**
   * The new object is cached before its fields are copied, so anything reaching the same source
   * again gets this copy instead of another row.
   */
  public static UserRealmObject copy(Realm realm, UserRealmObject newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache)
  {
    RealmModel cachedRealmObject = (RealmObjectProxy)cache.get(newObject);
    if (cachedRealmObject != null) {
      return (UserRealmObject)cachedRealmObject;
    }

    // False means values set by field initializers during construction are not written; every
    // column is set from the source just below anyway.
    UserRealmObject realmObject = (UserRealmObject)realm.createObjectInternal(UserRealmObject.class, false, Collections.emptyList());
    cache.put(newObject, (RealmObjectProxy)realmObject);

    UserRealmObjectRealmProxyInterface realmObjectSource = (UserRealmObjectRealmProxyInterface)newObject;
    UserRealmObjectRealmProxyInterface realmObjectCopy = (UserRealmObjectRealmProxyInterface)realmObject;

    realmObjectCopy.realmSet$no(realmObjectSource.realmGet$no());
    realmObjectCopy.realmSet$displayName(realmObjectSource.realmGet$displayName());
    realmObjectCopy.realmSet$profile(realmObjectSource.realmGet$profile());
    realmObjectCopy.realmSet$designer(realmObjectSource.realmGet$designer());
    return realmObject;
  }

  /**
   * Writes through native table calls instead of creating a proxy, and returns the row index. An
   * object already managed by a Realm at the same path keeps its row and is not cached. Null
   * strings are skipped, so those columns keep whatever the new row was created with. The trailing
   * false marks the values as not defaults.
   */
  public static long insert(Realm realm, UserRealmObject object, Map<RealmModel, Long> cache)
  {
    if (((object instanceof RealmObjectProxy)) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
    {
      return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
    }
    Table table = realm.getTable(UserRealmObject.class);
    long tableNativePtr = table.getNativePtr();
    UserRealmObjectColumnInfo columnInfo = (UserRealmObjectColumnInfo)realm.getSchema().getColumnInfo(UserRealmObject.class);
    long rowIndex = OsObject.createRow(table);
    cache.put(object, Long.valueOf(rowIndex));
    UserRealmObjectRealmProxyInterface userRealmObjectRealmProxyInterface = (UserRealmObjectRealmProxyInterface)object;
    Table.nativeSetLong(tableNativePtr, columnInfo.noIndex, rowIndex, userRealmObjectRealmProxyInterface.realmGet$no(), false);

    String realmGet$displayName = userRealmObjectRealmProxyInterface.realmGet$displayName();
    if (realmGet$displayName != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
    }

    String realmGet$profile = userRealmObjectRealmProxyInterface.realmGet$profile();
    if (realmGet$profile != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
    }

    String realmGet$designer = userRealmObjectRealmProxyInterface.realmGet$designer();
    if (realmGet$designer != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.designerIndex, rowIndex, realmGet$designer, false);
    }
    return rowIndex;
  }

  /**
   * Table, pointer and column info are looked up once for the whole batch. Objects already in the
   * cache are skipped, so a duplicate in the iterator yields one row. Objects managed by this
   * Realm are cached with their existing index instead of being copied.
   */
  public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
  {
    Table table = realm.getTable(UserRealmObject.class);
    long tableNativePtr = table.getNativePtr();
    UserRealmObjectColumnInfo columnInfo = (UserRealmObjectColumnInfo)realm.getSchema().getColumnInfo(UserRealmObject.class);

    while (objects.hasNext()) {
      // A model of another type in the iterator fails here with ClassCastException.
      RealmModel object = (UserRealmObject)objects.next();
      if (!cache.containsKey(object))
      {
        if (((object instanceof RealmObjectProxy)) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
        {
          cache.put(object, Long.valueOf(((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
        } else {
          long rowIndex = OsObject.createRow(table);
          cache.put(object, Long.valueOf(rowIndex));
          UserRealmObjectRealmProxyInterface userRealmObjectRealmProxyInterface = (UserRealmObjectRealmProxyInterface)object;
          Table.nativeSetLong(tableNativePtr, columnInfo.noIndex, rowIndex, userRealmObjectRealmProxyInterface.realmGet$no(), false);

          String realmGet$displayName = userRealmObjectRealmProxyInterface.realmGet$displayName();
          if (realmGet$displayName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
          }

          String realmGet$profile = userRealmObjectRealmProxyInterface.realmGet$profile();
          if (realmGet$profile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
          }

          String realmGet$designer = userRealmObjectRealmProxyInterface.realmGet$designer();
          if (realmGet$designer != null)
            Table.nativeSetString(tableNativePtr, columnInfo.designerIndex, rowIndex, realmGet$designer, false); 
        }
      }
    }
  }

  /**
   * Differs from insert only in writing null strings explicitly with nativeSetNull instead of
   * skipping them. An object not managed by a Realm at this path still gets a new row from
   * OsObject.createRow.
   */
  public static long insertOrUpdate(Realm realm, UserRealmObject object, Map<RealmModel, Long> cache)
  {
    if (((object instanceof RealmObjectProxy)) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
    {
      return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
    }
    Table table = realm.getTable(UserRealmObject.class);
    long tableNativePtr = table.getNativePtr();
    UserRealmObjectColumnInfo columnInfo = (UserRealmObjectColumnInfo)realm.getSchema().getColumnInfo(UserRealmObject.class);

    long rowIndex = OsObject.createRow(table);
    cache.put(object, Long.valueOf(rowIndex));
    UserRealmObjectRealmProxyInterface userRealmObjectRealmProxyInterface = (UserRealmObjectRealmProxyInterface)object;
    Table.nativeSetLong(tableNativePtr, columnInfo.noIndex, rowIndex, userRealmObjectRealmProxyInterface.realmGet$no(), false);

    String realmGet$displayName = userRealmObjectRealmProxyInterface.realmGet$displayName();
    if (realmGet$displayName != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
    }
    else {
      Table.nativeSetNull(tableNativePtr, columnInfo.displayNameIndex, rowIndex, false);
    }

    String realmGet$profile = userRealmObjectRealmProxyInterface.realmGet$profile();
    if (realmGet$profile != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
    }
    else {
      Table.nativeSetNull(tableNativePtr, columnInfo.profileIndex, rowIndex, false);
    }

    String realmGet$designer = userRealmObjectRealmProxyInterface.realmGet$designer();
    if (realmGet$designer != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.designerIndex, rowIndex, realmGet$designer, false);
    }
    else {
      Table.nativeSetNull(tableNativePtr, columnInfo.designerIndex, rowIndex, false);
    }
    return rowIndex;
  }

  /**
   * Batch form of insertOrUpdate with the same cache and same-Realm checks as the batch insert,
   * plus explicit nulls.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
  {
    Table table = realm.getTable(UserRealmObject.class);
    long tableNativePtr = table.getNativePtr();
    UserRealmObjectColumnInfo columnInfo = (UserRealmObjectColumnInfo)realm.getSchema().getColumnInfo(UserRealmObject.class);

    while (objects.hasNext()) {
      RealmModel object = (UserRealmObject)objects.next();
      if (!cache.containsKey(object))
      {
        if (((object instanceof RealmObjectProxy)) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) && (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
        {
          cache.put(object, Long.valueOf(((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
        } else {
          long rowIndex = OsObject.createRow(table);
          cache.put(object, Long.valueOf(rowIndex));
          UserRealmObjectRealmProxyInterface userRealmObjectRealmProxyInterface = (UserRealmObjectRealmProxyInterface)object;
          Table.nativeSetLong(tableNativePtr, columnInfo.noIndex, rowIndex, userRealmObjectRealmProxyInterface.realmGet$no(), false);

          String realmGet$displayName = userRealmObjectRealmProxyInterface.realmGet$displayName();
          if (realmGet$displayName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
          }
          else {
            Table.nativeSetNull(tableNativePtr, columnInfo.displayNameIndex, rowIndex, false);
          }

          String realmGet$profile = userRealmObjectRealmProxyInterface.realmGet$profile();
          if (realmGet$profile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
          }
          else {
            Table.nativeSetNull(tableNativePtr, columnInfo.profileIndex, rowIndex, false);
          }

          String realmGet$designer = userRealmObjectRealmProxyInterface.realmGet$designer();
          if (realmGet$designer != null)
            Table.nativeSetString(tableNativePtr, columnInfo.designerIndex, rowIndex, realmGet$designer, false);
          else
            Table.nativeSetNull(tableNativePtr, columnInfo.designerIndex, rowIndex, false);
        }
      }
    }
  }

  /**
   * Makes an unmanaged copy by reading each column; past maxDepth, or for a null input, it returns
   * null. The cache records each source's copy and the shallowest depth at which it was seen.
   * Example: first seen at depth 2, it is cached with minDepth 2; seen again at depth 1, since 1 <
   * 2 the same copy is refilled and minDepth becomes 1. Seen at depth 3, the cached copy is
   * returned as is.
   */
  public static UserRealmObject createDetachedCopy(UserRealmObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
  {
    if ((currentDepth > maxDepth) || (realmObject == null)) {
      return null;
    }
    RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData)cache.get(realmObject);
    UserRealmObject unmanagedObject;
    if (cachedObject == null)
    {
      unmanagedObject = new UserRealmObject();

      cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
    } else {
      if (currentDepth >= cachedObject.minDepth)
      {
        return (UserRealmObject)cachedObject.object;
      }
      unmanagedObject = (UserRealmObject)cachedObject.object;
      cachedObject.minDepth = currentDepth;
    }
    UserRealmObjectRealmProxyInterface unmanagedObjectProxy = (UserRealmObjectRealmProxyInterface)unmanagedObject;
    UserRealmObjectRealmProxyInterface realmObjectSource = (UserRealmObjectRealmProxyInterface)realmObject;

    unmanagedObjectProxy.realmSet$no(realmObjectSource.realmGet$no());
    unmanagedObjectProxy.realmSet$displayName(realmObjectSource.realmGet$displayName());
    unmanagedObjectProxy.realmSet$profile(realmObjectSource.realmGet$profile());
    unmanagedObjectProxy.realmSet$designer(realmObjectSource.realmGet$designer());

    return unmanagedObject;
  }

  /**
   * An invalid object, for example deleted or in a closed Realm, yields "Invalid object" before
   * any accessor can throw. Otherwise the output looks like: UserRealmObject =
   * proxy[{no:3},{displayName:null},{profile:x},{designer:null}].
   */
  public String toString()
  {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("UserRealmObject = proxy[");
    stringBuilder.append("{");
    stringBuilder.append("no:");
    stringBuilder.append(realmGet$no());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{displayName:");
    stringBuilder.append(realmGet$displayName() != null ? realmGet$displayName() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{profile:");
    stringBuilder.append(realmGet$profile() != null ? realmGet$profile() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{designer:");
    stringBuilder.append(realmGet$designer() != null ? realmGet$designer() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * The static helpers read its Realm path and row index to tell whether an object is already
   * stored in the target Realm.
   */
  public ProxyState<?> realmGet$proxyState()
  {
    return proxyState;
  }

  /**
   * The hash depends only on Realm path, table name and row index, consistent with equals; field
   * values are never read. The row index is folded as high bits XOR low bits; for rowIndex 5 that
   * gives 5.
   */
  public int hashCode()
  {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = proxyState.getRow$realm().getTable().getName();
    long rowIndex = proxyState.getRow$realm().getIndex();

    int result = 17;
    result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
    result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
    result = 31 * result + (int)(rowIndex ^ rowIndex >>> 32);
    return result;
  }

  /**
   * Equal only when both objects are this exact proxy class and point at the same row of the same
   * table in the same Realm file; two rows holding identical data are still unequal.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;

    UserRealmObjectRealmProxy aUserRealmObject = (UserRealmObjectRealmProxy)o;

    String path = proxyState.getRealm$realm().getPath();
    String otherPath = aUserRealmObject.proxyState.getRealm$realm().getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.getRow$realm().getTable().getName();
    String otherTableName = aUserRealmObject.proxyState.getRow$realm().getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.getRow$realm().getIndex() != aUserRealmObject.proxyState.getRow$realm().getIndex()) return false;

    return true;
  }
}
