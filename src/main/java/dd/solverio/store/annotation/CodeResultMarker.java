/*
 * Declares a marker annotation with no elements; it applies only to methods and is kept at
 * runtime.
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
public @interface CodeResultMarker {
}
