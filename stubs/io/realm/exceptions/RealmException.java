// Stand-in for Realm's io.realm.exceptions.RealmException (see io/realm/Realm.java).
package io.realm.exceptions;

/**
 * An unchecked exception carrying a message and, optionally, its cause.
 */
public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
