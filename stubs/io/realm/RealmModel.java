// Stand-in for Realm's io.realm.RealmModel (see Realm.java): the mark of a model class.
package io.realm;

public interface RealmModel {
}
