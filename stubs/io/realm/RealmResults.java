// Stand-in for Realm's io.realm.RealmResults (see Realm.java): what a query found, sorted on request
// (nulls first when ascending). A commit that touches them runs the query again for their listeners.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final Comparator<E> order;
    private List<E> rows;
    private boolean loaded = true;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        if (sortField == null) {
            order = null;
        } else {
            Field field = ModelFields.field(query.clazz, sortField);
            Comparator<E> ascending = (a, b) -> {
                Object x = ModelFields.get(a, field);
                Object y = ModelFields.get(b, field);
                return x == null || y == null ? (x == null ? 0 : 1) - (y == null ? 0 : 1) : RealmQuery.compare(x, y);
            };
            order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        }
        rows = run();
    }

    private List<E> run() {
        List<E> list = query.run();
        if (order != null) list.sort(order);
        return list;
    }

    /** Runs the query again; true if a changed object was or now is among the results. */
    boolean update(Set<RealmObject> changed) {
        boolean touched = rows.stream().anyMatch(changed::contains);
        rows = run();
        return touched || rows.stream().anyMatch(changed::contains);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** An async find on a looper thread: loaded on the looper's next turn, when its listeners hear of it. */
    RealmResults<E> loadLater() {
        if (Looper.myLooper() == null) return this;
        loaded = false;
        new Handler(Looper.myLooper()).post(() -> {
            loaded = true;
            if (!isValid()) return;
            for (Map.Entry<RealmChangeListener, Object> entry : realm.store.listeners.entrySet()) {
                if (entry.getValue() == this) entry.getKey().onChange(this);
            }
        });
        return this;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public boolean load() {
        loaded = true;
        return true;
    }

    public boolean deleteAllFromRealm() {
        realm.store.checkInTransaction();
        for (E object : rows) {
            realm.store.delete((RealmObject) object);
        }
        boolean deleted = !rows.isEmpty();
        rows = Collections.emptyList();
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.listen(listener, this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.unlisten(listener);
    }
}
