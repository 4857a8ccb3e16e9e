// Stand-in for Realm's io.realm.RealmSchema (see Realm.java): the model classes of a Realm.
package io.realm;

import java.util.Collection;

public class RealmSchema {
    private final Collection<Class<?>> classes;

    RealmSchema(Collection<Class<?>> classes) {
        this.classes = classes;
    }

    /** Null when no class of that simple name is in the schema. */
    public RealmObjectSchema get(String className) {
        for (Class<?> clazz : classes) {
            if (clazz.getSimpleName().equals(className)) return new RealmObjectSchema(clazz);
        }
        return null;
    }
}
