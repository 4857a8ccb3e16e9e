/*
 * A runtime-retained method annotation that carries one Class value, valueClass, which defaults to
 * Object when it is not specified.
 */
package dd.solverio.store.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ValueClass {

    public Class valueClass() default Object.class;

}
