// Stand-in for Realm's io.realm.RealmQuery (see Realm.java): conditions on fields by name, joined by AND
// unless or() stands between them; not() negates the next condition or group. An async find of a list
// loads on the next turn of the calling thread's looper (at once without one); findFirstAsync loads at once.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean test(Object value);
    }

    /** OR-ed runs of AND-ed conditions on an object. */
    private static final class Group implements Condition {
        final List<List<Condition>> runs = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            runs.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object object) {
            return negated != runs.stream().anyMatch(run -> run.stream().allMatch(condition -> condition.test(object)));
        }
    }

    private final Realm realm;
    final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;

    private RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group(false));
    }

    public static <E extends RealmModel> RealmQuery<E> createQuery(Realm realm, Class<E> clazz) {
        return new RealmQuery<>(realm, clazz);
    }

    private RealmQuery<E> add(String fieldName, Condition onValue) {
        Field field = ModelFields.field(clazz, fieldName);
        boolean negated = negateNext;
        negateNext = false;
        List<List<Condition>> runs = groups.peek().runs;
        runs.get(runs.size() - 1).add(object -> negated != onValue.test(ModelFields.get(object, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, fieldValue -> value instanceof Number && fieldValue instanceof Number
                ? compare(fieldValue, value) == 0 : value == null ? fieldValue == null : value.equals(fieldValue));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, fieldValue -> fieldValue != null && fieldValue.toString().contains(value));
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("in() needs at least one value");
        }
        return add(fieldName, Arrays.asList(values)::contains);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, fieldValue -> fieldValue != null && fieldValue.toString().length() > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, fieldValue -> fieldValue != null && compare(fieldValue, value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, fieldValue -> fieldValue != null && compare(fieldValue, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, fieldValue -> fieldValue != null && compare(fieldValue, value) <= 0);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        // Numbers are compared as doubles, so longs past 2^53 can tie: 9007199254740993 and
        // 9007199254740992 both become 9007199254740992.0 and count as equal, unlike Realm, which
        // compares long fields exactly.
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().runs.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        Group group = groups.pop();
        List<List<Condition>> runs = groups.peek().runs;
        runs.get(runs.size() - 1).add(group);
        return this;
    }

    /** The matching objects in the order they were stored. */
    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            if (groups.getLast().test(object)) rows.add((E) object);
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, null);
    }

    public RealmResults<E> findAllAsync() {
        return findAll().loadLater();
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, this, fieldName, sortOrder);
    }

    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        return findAllSorted(fieldName, sortOrder).loadLater();
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** With no match, an object that is loaded but not valid. */
    public E findFirstAsync() {
        // The result is ready before this returns, whether or not a match exists, whereas Realm's
        // findFirstAsync hands back an object whose isLoaded() stays false until its query
        // finishes.
        E first = findFirst();
        if (first == null) {
            first = ModelFields.newInstance(clazz);
            ((RealmObject) first).store = realm.store;
            ((RealmObject) first).invalid = true;
        }
        return first;
    }

    public long count() {
        return run().size();
    }
}
