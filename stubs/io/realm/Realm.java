// Stand-in for Realm's io.realm.Realm (realm-android-library), whose native library cannot run here: an
// in-memory object database per configuration, shared by all its instances in this process. Queries
// return the stored objects themselves; copyFromRealm hands out detached copies.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    private final RealmConfiguration configuration;
    final Store store;
    private boolean closed;
    private Snapshot snapshot; // the data as it was at beginTransaction, while this instance holds the write lock

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.computeIfAbsent(configuration.key, key -> new Store());
            store.openCount++;
            return new Realm(configuration, store);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return snapshot != null;
    }

    /** Cancels an open transaction. An in-memory database is dropped when its last instance closes. */
    public void close() {
        if (closed) return;
        if (snapshot != null) cancelTransaction();
        closed = true;
        synchronized (stores) {
            if (--store.openCount == 0 && configuration.inMemory) stores.remove(configuration.key);
        }
    }

    public void beginTransaction() {
        if (snapshot != null) throw new IllegalStateException("The Realm is already in a write transaction");
        store.lock.lock();
        snapshot = new Snapshot();
    }

    /** Then the listeners of the objects and results that the transaction changed hear of it, each on its own thread. */
    public void commitTransaction() {
        Set<RealmObject> changed = snapshot.changes();
        snapshot = null;
        store.lock.unlock();
        store.notifyListeners(changed);
    }

    public void cancelTransaction() {
        snapshot.restore();
        snapshot = null;
        store.lock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return RealmQuery.createQuery(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return add(ModelFields.newInstance(clazz));
    }

    /**
     * Sets the fields that the JSON names (other keys are skipped) on the stored object with the JSON's
     * primary key, or on a new one. A nested JSON object is stored the same way, as a new object when
     * its class has no primary key.
     */
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        if (ModelFields.primaryKey(clazz) == null) throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        try {
            return fromJson(clazz, json);
        } catch (JSONException e) {
            throw new RealmException("Could not map JSON to " + clazz.getSimpleName(), e);
        }
    }

    private <E> E fromJson(Class<E> clazz, JSONObject json) throws JSONException {
        Field key = ModelFields.primaryKey(clazz);
        E object = null;
        if (key != null) {
            if (!json.has(key.getName())) throw new IllegalArgumentException("JSON has no primary key " + key.getName());
            Object id = jsonValue(json, key);
            for (RealmObject row : table(clazz)) {
                if (object == null && id != null && id.equals(ModelFields.get(row, key))) object = clazz.cast(row);
            }
        }
        if (object == null) object = add(ModelFields.newInstance(clazz));
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            Field field = ModelFields.of(clazz).get(names.next());
            if (field != null) ModelFields.set(object, field, jsonValue(json, field));
        }
        return object;
    }

    private Object jsonValue(JSONObject json, Field field) throws JSONException {
        String name = field.getName();
        Class<?> type = field.getType();
        if (json.isNull(name)) {
            if (type.isPrimitive()) throw new IllegalArgumentException("Field " + name + " cannot be null");
            return null;
        }
        if (type == String.class) return json.getString(name);
        if (type == int.class) return json.getInt(name);
        if (type == long.class) return json.getLong(name);
        if (type == boolean.class) return json.getBoolean(name);
        if (type == Date.class) return new Date(json.getLong(name)); // epoch milliseconds, as a number or numeric string
        return fromJson(type, json.getJSONObject(name));
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return ModelFields.copy(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> list = new ArrayList<>();
        objects.forEach(object -> list.add(ModelFields.copy(object, copies)));
        return list;
    }

    public void deleteAll() {
        store.checkInTransaction();
        store.tables.values().forEach(table -> table.forEach(store::delete));
    }

    public RealmSchema getSchema() {
        return new RealmSchema(configuration.classes.isEmpty() ? store.tables.keySet() : configuration.classes);
    }

    private <E> E add(E object) {
        store.checkInTransaction();
        ((RealmObject) object).store = store;
        table(object.getClass()).add((RealmObject) object);
        return object;
    }

    List<RealmObject> table(Class<?> clazz) {
        if (!configuration.classes.isEmpty() && !configuration.classes.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        store.tables.putIfAbsent(clazz, new CopyOnWriteArrayList<>());
        return store.tables.get(clazz);
    }

    /** The rows and field values of the whole database, to roll back to or to find what changed. */
    private final class Snapshot {
        final Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
        final Map<RealmObject, Object[]> values = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<RealmObject>> table : store.tables.entrySet()) {
                rows.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmObject object : table.getValue()) {
                    values.put(object, ModelFields.values(object));
                }
            }
        }

        Set<RealmObject> changes() {
            Set<RealmObject> changed = Collections.newSetFromMap(new IdentityHashMap<>());
            for (List<RealmObject> table : store.tables.values()) {
                for (RealmObject object : table) {
                    if (!values.containsKey(object) || !Arrays.equals(values.get(object), ModelFields.values(object))) {
                        changed.add(object);
                    }
                }
            }
            for (RealmObject object : values.keySet()) {
                if (object.invalid) changed.add(object);
            }
            return changed;
        }

        void restore() {
            for (List<RealmObject> table : store.tables.values()) {
                for (RealmObject object : table) {
                    object.invalid = true; // created in the cancelled transaction, unless set back below
                }
            }
            store.tables.clear();
            for (Map.Entry<Class<?>, List<RealmObject>> table : rows.entrySet()) {
                store.tables.put(table.getKey(), new CopyOnWriteArrayList<>(table.getValue()));
            }
            for (Map.Entry<RealmObject, Object[]> entry : values.entrySet()) {
                ModelFields.setValues(entry.getKey(), entry.getValue());
                entry.getKey().invalid = false;
            }
        }
    }

    /** The data of one configuration: the objects of each class, the write lock and the change listeners. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new ConcurrentHashMap<>();
        final ReentrantLock lock = new ReentrantLock();
        final Map<RealmChangeListener, Object> listeners = new ConcurrentHashMap<>(); // listener -> its object or results
        final Map<RealmChangeListener, Looper> loopers = new ConcurrentHashMap<>(); // listener -> the looper it was added on
        int openCount;

        void listen(RealmChangeListener listener, Object owner) {
            listeners.put(listener, owner);
            if (Looper.myLooper() != null) loopers.put(listener, Looper.myLooper());
        }

        void unlisten(RealmChangeListener listener) {
            listeners.remove(listener);
            loopers.remove(listener);
        }

        /**
         * On the thread that added the listener, as Realm does: at once there, else on its looper's
         * next turn, unless the Realm of the results has been closed by then.
         */
        @SuppressWarnings("unchecked")
        void deliver(final RealmChangeListener listener, final Object owner) {
            Looper looper = loopers.get(listener);
            if (looper == null || looper == Looper.myLooper()) {
                listener.onChange(owner);
            } else {
                new Handler(looper).post(() -> {
                    if (!closedResults(owner)) listener.onChange(owner);
                });
            }
        }

        private static boolean closedResults(Object owner) {
            return owner instanceof RealmResults && !((RealmResults<?>) owner).isValid();
        }

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) throw new IllegalStateException("Realm data can only be changed in a write transaction");
        }

        void delete(RealmObject object) {
            tables.get(object.getClass()).remove(object);
            object.invalid = true;
        }

        /**
         * Listeners of results of closed Realms are dropped unheard, as closing a Realm ends them;
         * those of deleted objects hear of the deletion, then are dropped.
         */
        @SuppressWarnings("unchecked")
        void notifyListeners(Set<RealmObject> changed) {
            if (changed.isEmpty()) return;
            Map<Object, Boolean> touched = new IdentityHashMap<>();
            for (Map.Entry<RealmChangeListener, Object> entry : listeners.entrySet()) {
                Object owner = entry.getValue();
                if (closedResults(owner)) {
                    unlisten(entry.getKey());
                    continue;
                }
                if (touched.computeIfAbsent(owner, o -> o instanceof RealmResults ? ((RealmResults<?>) o).update(changed) : changed.contains(o))) {
                    deliver(entry.getKey(), owner);
                }
                if (owner instanceof RealmObject && ((RealmObject) owner).invalid) {
                    unlisten(entry.getKey());
                }
            }
        }
    }
}
