// Stand-in for Realm's io.realm.RealmObject (see Realm.java), the base class of the app's models. An
// object stored in a Realm stops being valid when it is deleted.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Realm.Store store;
    transient boolean invalid;

    public final boolean isValid() {
        return !invalid;
    }

    public final boolean isLoaded() {
        return true;
    }

    public final boolean load() {
        return true;
    }

    public final void deleteFromRealm() {
        store.checkInTransaction();
        store.delete(this);
    }

    /** Called after a commit that changed or deleted this object. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        store.listen(listener, this);
    }
}
