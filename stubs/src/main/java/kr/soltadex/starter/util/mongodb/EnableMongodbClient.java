/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.util.mongodb;

import java.lang.annotation.*;

/** The MongoTemplate comes from Spring Boot's own MongoDB configuration (spring.data.mongodb.*). */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableMongodbClient {
}
