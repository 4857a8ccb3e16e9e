// Part of the Realm stand-in (see Realm.java): the stored fields of a model class (its declared
// non-static, non-transient fields), read and written by reflection.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelFields {
    private static final Map<Class<?>, Map<String, Field>> cache = new ConcurrentHashMap<>();

    private ModelFields() {
    }

    static Map<String, Field> of(Class<?> clazz) {
        Map<String, Field> fields = cache.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Field field : clazz.getDeclaredFields()) {
                // Fields marked with Realm's @Ignore still count as stored here, though Realm
                // skips them.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            cache.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        Field field = of(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
        }
        return field;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : of(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object[] values(Object object) {
        return of(object.getClass()).values().stream().map(field -> get(object, field)).toArray();
    }

    static void setValues(Object object, Object[] values) {
        int i = 0;
        for (Field field : of(object.getClass()).values()) {
            set(object, field, values[i++]);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a public no-argument constructor", e);
        }
    }

    /** A detached copy; linked objects are copied too, each once. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object, Map<Object, Object> copies) {
        if (object == null || copies.containsKey(object)) return (E) copies.get(object);
        E copy = (E) newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : of(object.getClass()).values()) {
            // Only RealmObject values are copied deeply, so a list field's object is shared with
            // the original, whereas Realm's copyFromRealm gives the copy its own list.
            Object value = get(object, field);
            set(copy, field, value instanceof RealmObject ? copy(value, copies) : value);
        }
        return copy;
    }
}
