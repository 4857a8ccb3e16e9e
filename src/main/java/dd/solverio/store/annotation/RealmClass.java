/*
 * A runtime-retained method annotation that carries one Class value, realmClass, which defaults to
 * RealmObject when it is omitted.
 */
package dd.solverio.store.annotation;

import io.realm.RealmObject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RealmClass {

    public Class realmClass() default RealmObject.class;

}
