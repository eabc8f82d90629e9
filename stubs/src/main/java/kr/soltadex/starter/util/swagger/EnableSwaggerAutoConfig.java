/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.util.swagger;

import org.springframework.context.annotation.Import;

import java.lang.annotation.*;

/** Serves the API description of the {@code @Api} controllers at /v2/api-docs. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(SwaggerAutoConfig.class)
public @interface EnableSwaggerAutoConfig {
}
