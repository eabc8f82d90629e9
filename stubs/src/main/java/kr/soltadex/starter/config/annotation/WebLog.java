/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.config.annotation;

import java.lang.annotation.*;

/** Marks a handler whose calls {@link WebLogAspect} records under {@link #description()}. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WebLog {
    String description() default "";
}
