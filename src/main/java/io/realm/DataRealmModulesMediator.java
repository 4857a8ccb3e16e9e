/*
 * Routes Realm's per-class persistence work for nine model classes to static methods on each
 * class's RealmObjectProxy type. A fixed, read-only set of model classes backs getModelClasses.
 * Each operation tests the requested or resolved class with equals against the same nine classes
 * in a fixed order, calling that class's proxy or throwing getMissingProxyClassException when none
 * matches. Class-keyed methods take the class as an argument, while the copy and insert methods
 * derive it from the object, using the superclass of proxy instances. Bulk inserts share one cache
 * across the first element and the rest of the iterator, and newInstance fills and clears a
 * per-thread object context around proxy construction.
 */
package io.realm;

import android.util.JsonReader;

import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.data.realm.UserRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation marks this mediator as a Realm module, and extending RealmProxyMediator lets
 * Realm ask it for schema, naming, creation, insert and copy work on the nine model classes. The
 * instance holds no fields of its own; the only shared state is the static MODEL_CLASSES set.
 * Adding a model class means adding it to that set, to the schema map and to every if/else chain
 * below, each in the same form as the existing branches.
 */
@RealmModule
class DataRealmModulesMediator extends RealmProxyMediator {

    /**
     * The exact classes this mediator accepts. The set is built once in the static initializer and
     * then wrapped read-only, so the reference handed out by getModelClasses cannot be changed
     * through it; an add or remove on it throws UnsupportedOperationException.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so iterating the model classes may not follow the
        // order of the adds below; none of the dispatch chains read this set, so they do not
        // depend on that order.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(UserRealmObject.class);
        modelClasses.add(HelpRealmObject.class);
        modelClasses.add(HeaderRealmObject.class);
        modelClasses.add(ReviewRealmObject.class);
        modelClasses.add(DesignerRealmObject.class);
        modelClasses.add(WatchFaceRealmObject.class);
        modelClasses.add(CategoryRealmObject.class);
        modelClasses.add(BrandRealmObject.class);
        modelClasses.add(NoticeRealmObject.class);
        // The set is wrapped only after all nine adds, and the static initializer runs once per
        // class load, so the field is assigned exactly once and only ever holds the complete set.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on every call, pairing each model class with the schema description its
     * proxy reports. The keys are the same nine classes as MODEL_CLASSES. A caller may change the
     * returned map without affecting later calls, because nothing here keeps a reference to it.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // The initial capacity of 9 is rounded up to a table of 16 buckets; with the default load
        // factor of 0.75 that holds up to 12 entries, so the nine puts below never trigger a
        // resize.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(9);
        infoMap.put(UserRealmObject.class, io.realm.UserRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(HelpRealmObject.class, io.realm.HelpRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(HeaderRealmObject.class, io.realm.HeaderRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ReviewRealmObject.class, io.realm.ReviewRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(DesignerRealmObject.class, io.realm.DesignerRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(WatchFaceRealmObject.class, io.realm.WatchFaceRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(CategoryRealmObject.class, io.realm.CategoryRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(BrandRealmObject.class, io.realm.BrandRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(NoticeRealmObject.class, io.realm.NoticeRealmObjectRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Returns the column metadata for one model class, built by that class's proxy from the given
     * schemaInfo. Matching uses equals, so only the exact registered class is recognised: a
     * subclass of UserRealmObject, for example, fails all nine tests and reaches the throw.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        if (clazz.equals(UserRealmObject.class)) {
            return io.realm.UserRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(HelpRealmObject.class)) {
            return io.realm.HelpRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return io.realm.HeaderRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return io.realm.ReviewRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return io.realm.DesignerRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return io.realm.WatchFaceRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return io.realm.CategoryRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(BrandRealmObject.class)) {
            return io.realm.BrandRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return io.realm.NoticeRealmObjectRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // The exception from getMissingProxyClassException is thrown, not returned, so a
            // caller gets either column info or an exception and never null.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field-name list that the class's proxy reports, using the same
     * checkClass-then-equals dispatch as createColumnInfo. The mediator keeps no list of its own,
     * so the result changes only through the proxy.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(UserRealmObject.class)) {
            return io.realm.UserRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(HelpRealmObject.class)) {
            return io.realm.HelpRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return io.realm.HeaderRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return io.realm.ReviewRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return io.realm.DesignerRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return io.realm.WatchFaceRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return io.realm.CategoryRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(BrandRealmObject.class)) {
            return io.realm.BrandRealmObjectRealmProxy.getFieldNames();
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return io.realm.NoticeRealmObjectRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Gets the storage table name for a class from its proxy; no naming table is kept here.
     * Because the tests run in a fixed order, the cost depends on a class's position:
     * UserRealmObject matches on the first equals call, while NoticeRealmObject needs nine, and an
     * unknown class needs nine before the throw.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(UserRealmObject.class)) {
            return io.realm.UserRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(HelpRealmObject.class)) {
            return io.realm.HelpRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return io.realm.HeaderRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return io.realm.ReviewRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return io.realm.DesignerRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return io.realm.WatchFaceRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return io.realm.CategoryRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(BrandRealmObject.class)) {
            return io.realm.BrandRealmObjectRealmProxy.getTableName();
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return io.realm.NoticeRealmObjectRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy object bound to an existing row. The no-argument proxy constructors receive
     * none of the realm, row, column info, default-value flag or excluded fields as arguments, so
     * those values are placed in the current thread's object context before construction.
     * baseRealm is typed Object and cast to BaseRealm, so an argument of any other type fails with
     * ClassCastException inside the try.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context comes from BaseRealm.objectContext for the calling thread, so calls running
        // at the same time on different threads each fill their own context.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass and before the class tests. If either of
            // them throws, the context is already populated, and the finally block below clears it
            // on that path as well.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(UserRealmObject.class)) {
                // clazz.cast checks at runtime that the new proxy is an instance of E and returns
                // it as E, which lets this generic method return it without an unchecked cast.
                return clazz.cast(new io.realm.UserRealmObjectRealmProxy());
            } else if (clazz.equals(HelpRealmObject.class)) {
                return clazz.cast(new io.realm.HelpRealmObjectRealmProxy());
            } else if (clazz.equals(HeaderRealmObject.class)) {
                return clazz.cast(new io.realm.HeaderRealmObjectRealmProxy());
            } else if (clazz.equals(ReviewRealmObject.class)) {
                return clazz.cast(new io.realm.ReviewRealmObjectRealmProxy());
            } else if (clazz.equals(DesignerRealmObject.class)) {
                return clazz.cast(new io.realm.DesignerRealmObjectRealmProxy());
            } else if (clazz.equals(WatchFaceRealmObject.class)) {
                return clazz.cast(new io.realm.WatchFaceRealmObjectRealmProxy());
            } else if (clazz.equals(CategoryRealmObject.class)) {
                return clazz.cast(new io.realm.CategoryRealmObjectRealmProxy());
            } else if (clazz.equals(BrandRealmObject.class)) {
                return clazz.cast(new io.realm.BrandRealmObjectRealmProxy());
            } else if (clazz.equals(NoticeRealmObject.class)) {
                return clazz.cast(new io.realm.NoticeRealmObjectRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Because the clear is in finally, it runs after both the return and any throw. The
            // realm, row and column references therefore never stay in this thread's context,
            // where they could leak into the next newInstance call.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the same read-only set object on every call, not a copy, so callers may keep the
        // reference across calls but cannot modify it.
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm through its class's proxy, passing update and the cache map
     * straight through. checkClass is not called here, because the class comes from obj itself. A
     * null obj therefore fails the instanceof test and then throws NullPointerException at
     * obj.getClass().
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Example: an instance of UserRealmObjectRealmProxy implements RealmObjectProxy, so its
        // direct superclass is tested, and if that is UserRealmObject this first branch matches. A
        // plain UserRealmObject instance is not a RealmObjectProxy, so its own class is tested
        // directly and gives the same match.
        if (clazz.equals(UserRealmObject.class)) {
            return clazz.cast(io.realm.UserRealmObjectRealmProxy.copyOrUpdate(realm, (UserRealmObject) obj, update, cache));
        } else if (clazz.equals(HelpRealmObject.class)) {
            return clazz.cast(io.realm.HelpRealmObjectRealmProxy.copyOrUpdate(realm, (HelpRealmObject) obj, update, cache));
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return clazz.cast(io.realm.HeaderRealmObjectRealmProxy.copyOrUpdate(realm, (HeaderRealmObject) obj, update, cache));
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return clazz.cast(io.realm.ReviewRealmObjectRealmProxy.copyOrUpdate(realm, (ReviewRealmObject) obj, update, cache));
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return clazz.cast(io.realm.DesignerRealmObjectRealmProxy.copyOrUpdate(realm, (DesignerRealmObject) obj, update, cache));
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return clazz.cast(io.realm.WatchFaceRealmObjectRealmProxy.copyOrUpdate(realm, (WatchFaceRealmObject) obj, update, cache));
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return clazz.cast(io.realm.CategoryRealmObjectRealmProxy.copyOrUpdate(realm, (CategoryRealmObject) obj, update, cache));
        } else if (clazz.equals(BrandRealmObject.class)) {
            return clazz.cast(io.realm.BrandRealmObjectRealmProxy.copyOrUpdate(realm, (BrandRealmObject) obj, update, cache));
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return clazz.cast(io.realm.NoticeRealmObjectRealmProxy.copyOrUpdate(realm, (NoticeRealmObject) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its class's proxy and shares the caller's cache, which maps each
     * handled object to a Long. The class is resolved from the object as in copyOrUpdate. A null
     * object throws NullPointerException before any branch, and a class outside the nine reaches
     * the throw.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // The cast to the concrete model type matches the class that was just tested, so it cannot
        // fail for an object that reached this branch.
        if (clazz.equals(UserRealmObject.class)) {
            io.realm.UserRealmObjectRealmProxy.insert(realm, (UserRealmObject) object, cache);
        } else if (clazz.equals(HelpRealmObject.class)) {
            io.realm.HelpRealmObjectRealmProxy.insert(realm, (HelpRealmObject) object, cache);
        } else if (clazz.equals(HeaderRealmObject.class)) {
            io.realm.HeaderRealmObjectRealmProxy.insert(realm, (HeaderRealmObject) object, cache);
        } else if (clazz.equals(ReviewRealmObject.class)) {
            io.realm.ReviewRealmObjectRealmProxy.insert(realm, (ReviewRealmObject) object, cache);
        } else if (clazz.equals(DesignerRealmObject.class)) {
            io.realm.DesignerRealmObjectRealmProxy.insert(realm, (DesignerRealmObject) object, cache);
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            io.realm.WatchFaceRealmObjectRealmProxy.insert(realm, (WatchFaceRealmObject) object, cache);
        } else if (clazz.equals(CategoryRealmObject.class)) {
            io.realm.CategoryRealmObjectRealmProxy.insert(realm, (CategoryRealmObject) object, cache);
        } else if (clazz.equals(BrandRealmObject.class)) {
            io.realm.BrandRealmObjectRealmProxy.insert(realm, (BrandRealmObject) object, cache);
        } else if (clazz.equals(NoticeRealmObject.class)) {
            io.realm.NoticeRealmObjectRealmProxy.insert(realm, (NoticeRealmObject) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection. Only the first element's class is tested, so every element is
     * passed to that one class's proxy. An empty collection does nothing: the iterator has no
     * first element, neither chain runs, and the new cache is dropped.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is created here and sized to the collection rather than taken from a caller,
        // so it covers exactly this batch. The same map goes to the single-object call and to the
        // iterator call, so entries recorded for the first element are still present while the
        // rest are inserted.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  pick the first item to check the class type
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is inserted alone through the single-object proxy method, and the
            // class found for it also decides the proxy used for the rest of the batch.
            if (clazz.equals(UserRealmObject.class)) {
                io.realm.UserRealmObjectRealmProxy.insert(realm, (UserRealmObject) object, cache);
            } else if (clazz.equals(HelpRealmObject.class)) {
                io.realm.HelpRealmObjectRealmProxy.insert(realm, (HelpRealmObject) object, cache);
            } else if (clazz.equals(HeaderRealmObject.class)) {
                io.realm.HeaderRealmObjectRealmProxy.insert(realm, (HeaderRealmObject) object, cache);
            } else if (clazz.equals(ReviewRealmObject.class)) {
                io.realm.ReviewRealmObjectRealmProxy.insert(realm, (ReviewRealmObject) object, cache);
            } else if (clazz.equals(DesignerRealmObject.class)) {
                io.realm.DesignerRealmObjectRealmProxy.insert(realm, (DesignerRealmObject) object, cache);
            } else if (clazz.equals(WatchFaceRealmObject.class)) {
                io.realm.WatchFaceRealmObjectRealmProxy.insert(realm, (WatchFaceRealmObject) object, cache);
            } else if (clazz.equals(CategoryRealmObject.class)) {
                io.realm.CategoryRealmObjectRealmProxy.insert(realm, (CategoryRealmObject) object, cache);
            } else if (clazz.equals(BrandRealmObject.class)) {
                io.realm.BrandRealmObjectRealmProxy.insert(realm, (BrandRealmObject) object, cache);
            } else if (clazz.equals(NoticeRealmObject.class)) {
                io.realm.NoticeRealmObjectRealmProxy.insert(realm, (NoticeRealmObject) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The remaining elements are passed as the partly used iterator, which already stands
            // past the first element, so no element is handed over twice. For a list [a, b, c] of
            // one class, a goes through the single-object insert above, and b and c go through
            // this call. A later element of a different class is not tested again here.
            if (iterator.hasNext()) {
                if (clazz.equals(UserRealmObject.class)) {
                    io.realm.UserRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(HelpRealmObject.class)) {
                    io.realm.HelpRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(HeaderRealmObject.class)) {
                    io.realm.HeaderRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ReviewRealmObject.class)) {
                    io.realm.ReviewRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DesignerRealmObject.class)) {
                    io.realm.DesignerRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(WatchFaceRealmObject.class)) {
                    io.realm.WatchFaceRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CategoryRealmObject.class)) {
                    io.realm.CategoryRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(BrandRealmObject.class)) {
                    io.realm.BrandRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(NoticeRealmObject.class)) {
                    io.realm.NoticeRealmObjectRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same shape as the single-object insert, but it calls each proxy's insertOrUpdate instead of
     * insert. Class resolution, the null case and the throw for an unknown class are the same as
     * there.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // As in the other object-keyed methods, the branch is chosen by the resolved class, not by
        // the declared type of obj, so a proxy instance and a plain instance of the same model
        // class reach the same proxy method.
        if (clazz.equals(UserRealmObject.class)) {
            io.realm.UserRealmObjectRealmProxy.insertOrUpdate(realm, (UserRealmObject) obj, cache);
        } else if (clazz.equals(HelpRealmObject.class)) {
            io.realm.HelpRealmObjectRealmProxy.insertOrUpdate(realm, (HelpRealmObject) obj, cache);
        } else if (clazz.equals(HeaderRealmObject.class)) {
            io.realm.HeaderRealmObjectRealmProxy.insertOrUpdate(realm, (HeaderRealmObject) obj, cache);
        } else if (clazz.equals(ReviewRealmObject.class)) {
            io.realm.ReviewRealmObjectRealmProxy.insertOrUpdate(realm, (ReviewRealmObject) obj, cache);
        } else if (clazz.equals(DesignerRealmObject.class)) {
            io.realm.DesignerRealmObjectRealmProxy.insertOrUpdate(realm, (DesignerRealmObject) obj, cache);
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            io.realm.WatchFaceRealmObjectRealmProxy.insertOrUpdate(realm, (WatchFaceRealmObject) obj, cache);
        } else if (clazz.equals(CategoryRealmObject.class)) {
            io.realm.CategoryRealmObjectRealmProxy.insertOrUpdate(realm, (CategoryRealmObject) obj, cache);
        } else if (clazz.equals(BrandRealmObject.class)) {
            io.realm.BrandRealmObjectRealmProxy.insertOrUpdate(realm, (BrandRealmObject) obj, cache);
        } else if (clazz.equals(NoticeRealmObject.class)) {
            io.realm.NoticeRealmObjectRealmProxy.insertOrUpdate(realm, (NoticeRealmObject) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Works like the collection insert: one cache for the batch, the first element dispatched
     * alone to fix the class, then the advanced iterator passed on for the rest. Only the proxy
     * method called is different.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // For an empty collection this test fails, and the method returns without calling any
        // proxy.
        if (iterator.hasNext()) {
            //  pick the first item to check the class type
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(UserRealmObject.class)) {
                io.realm.UserRealmObjectRealmProxy.insertOrUpdate(realm, (UserRealmObject) object, cache);
            } else if (clazz.equals(HelpRealmObject.class)) {
                io.realm.HelpRealmObjectRealmProxy.insertOrUpdate(realm, (HelpRealmObject) object, cache);
            } else if (clazz.equals(HeaderRealmObject.class)) {
                io.realm.HeaderRealmObjectRealmProxy.insertOrUpdate(realm, (HeaderRealmObject) object, cache);
            } else if (clazz.equals(ReviewRealmObject.class)) {
                io.realm.ReviewRealmObjectRealmProxy.insertOrUpdate(realm, (ReviewRealmObject) object, cache);
            } else if (clazz.equals(DesignerRealmObject.class)) {
                io.realm.DesignerRealmObjectRealmProxy.insertOrUpdate(realm, (DesignerRealmObject) object, cache);
            } else if (clazz.equals(WatchFaceRealmObject.class)) {
                io.realm.WatchFaceRealmObjectRealmProxy.insertOrUpdate(realm, (WatchFaceRealmObject) object, cache);
            } else if (clazz.equals(CategoryRealmObject.class)) {
                io.realm.CategoryRealmObjectRealmProxy.insertOrUpdate(realm, (CategoryRealmObject) object, cache);
            } else if (clazz.equals(BrandRealmObject.class)) {
                io.realm.BrandRealmObjectRealmProxy.insertOrUpdate(realm, (BrandRealmObject) object, cache);
            } else if (clazz.equals(NoticeRealmObject.class)) {
                io.realm.NoticeRealmObjectRealmProxy.insertOrUpdate(realm, (NoticeRealmObject) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Reached only when the collection has at least two elements; for a single element all
            // the work ends with the first dispatch above.
            if (iterator.hasNext()) {
                if (clazz.equals(UserRealmObject.class)) {
                    io.realm.UserRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(HelpRealmObject.class)) {
                    io.realm.HelpRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(HeaderRealmObject.class)) {
                    io.realm.HeaderRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ReviewRealmObject.class)) {
                    io.realm.ReviewRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DesignerRealmObject.class)) {
                    io.realm.DesignerRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(WatchFaceRealmObject.class)) {
                    io.realm.WatchFaceRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CategoryRealmObject.class)) {
                    io.realm.CategoryRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(BrandRealmObject.class)) {
                    io.realm.BrandRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(NoticeRealmObject.class)) {
                    io.realm.NoticeRealmObjectRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object of the requested class from a JSONObject through its proxy,
     * passing the update flag unchanged. Here the class is given explicitly rather than read from
     * the data, so checkClass runs first, as in the other class-keyed methods. A JSONException
     * from the proxy propagates unchanged to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
            throws JSONException {
        checkClass(clazz);

        // The class tested is the one the caller asked for, so JSON describing another type is
        // still passed to this class's proxy.
        if (clazz.equals(UserRealmObject.class)) {
            return clazz.cast(io.realm.UserRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(HelpRealmObject.class)) {
            return clazz.cast(io.realm.HelpRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return clazz.cast(io.realm.HeaderRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return clazz.cast(io.realm.ReviewRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return clazz.cast(io.realm.DesignerRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return clazz.cast(io.realm.WatchFaceRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return clazz.cast(io.realm.CategoryRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(BrandRealmObject.class)) {
            return clazz.cast(io.realm.BrandRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return clazz.cast(io.realm.NoticeRealmObjectRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested class from an android.util.JsonReader through its proxy. A
     * JsonReader only moves forward, so whatever the proxy reads is consumed from the caller's
     * reader, and an IOException passes through. Unlike the JSONObject variant, this method takes
     * no update flag.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        // The reader is passed as it stands, so the proxy starts reading at whatever position the
        // caller left it.
        if (clazz.equals(UserRealmObject.class)) {
            return clazz.cast(io.realm.UserRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(HelpRealmObject.class)) {
            return clazz.cast(io.realm.HelpRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return clazz.cast(io.realm.HeaderRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return clazz.cast(io.realm.ReviewRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return clazz.cast(io.realm.DesignerRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return clazz.cast(io.realm.WatchFaceRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return clazz.cast(io.realm.CategoryRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(BrandRealmObject.class)) {
            return clazz.cast(io.realm.BrandRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return clazz.cast(io.realm.NoticeRealmObjectRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a copy through the proxy's createDetachedCopy, limited by maxDepth and sharing the
     * given cache. The class is always taken from the superclass, with no instanceof test. The
     * argument must therefore be an instance whose direct superclass is one of the nine classes;
     * any other instance reaches the throw, and a null one throws NullPointerException at
     * getClass.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(UserRealmObject.class)) {
            // The 0 is passed as the starting depth, so the given object sits at depth 0. With
            // maxDepth 2, for example, the proxy receives the range 0 to 2.
            return clazz.cast(io.realm.UserRealmObjectRealmProxy.createDetachedCopy((UserRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(HelpRealmObject.class)) {
            return clazz.cast(io.realm.HelpRealmObjectRealmProxy.createDetachedCopy((HelpRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(HeaderRealmObject.class)) {
            return clazz.cast(io.realm.HeaderRealmObjectRealmProxy.createDetachedCopy((HeaderRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ReviewRealmObject.class)) {
            return clazz.cast(io.realm.ReviewRealmObjectRealmProxy.createDetachedCopy((ReviewRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DesignerRealmObject.class)) {
            return clazz.cast(io.realm.DesignerRealmObjectRealmProxy.createDetachedCopy((DesignerRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(WatchFaceRealmObject.class)) {
            return clazz.cast(io.realm.WatchFaceRealmObjectRealmProxy.createDetachedCopy((WatchFaceRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CategoryRealmObject.class)) {
            return clazz.cast(io.realm.CategoryRealmObjectRealmProxy.createDetachedCopy((CategoryRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(BrandRealmObject.class)) {
            return clazz.cast(io.realm.BrandRealmObjectRealmProxy.createDetachedCopy((BrandRealmObject) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NoticeRealmObject.class)) {
            return clazz.cast(io.realm.NoticeRealmObjectRealmProxy.createDetachedCopy((NoticeRealmObject) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the constant true; no code in this class computes or changes the value.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
