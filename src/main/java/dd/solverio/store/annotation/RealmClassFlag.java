/*
 * A runtime-retained method annotation that carries a Class, defaulting to RealmObject, and an
 * enabled boolean that stays false unless it is set explicitly.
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
public @interface RealmClassFlag {
    
    public Class realmClass() default RealmObject.class;
    public boolean enabled() default false;
    
}
