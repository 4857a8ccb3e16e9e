// Stand-in for Realm's io.realm.annotations.Index (see io/realm/Realm.java): a search index, which
// the in-memory stand-in does without.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Index {
}
