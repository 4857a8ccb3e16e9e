// Stand-in for Realm's io.realm.RealmObjectSchema (see Realm.java): one model class of a schema.
package io.realm;

public class RealmObjectSchema {
    private final Class<?> clazz;

    RealmObjectSchema(Class<?> clazz) {
        this.clazz = clazz;
    }

    /** The @PrimaryKey field's name, or null. */
    public String getPrimaryKey() {
        return ModelFields.primaryKey(clazz) == null ? null : ModelFields.primaryKey(clazz).getName();
    }
}
