// Stand-in for Realm's io.realm.internal.RealmObjectProxy (see io/realm/Realm.java): the type of the
// subclasses that real Realm generates for managed objects. The stand-in stores the model objects
// themselves, so no object is ever one.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
