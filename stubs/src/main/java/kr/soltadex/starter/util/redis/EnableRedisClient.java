/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.util.redis;

import org.springframework.context.annotation.Import;

import java.lang.annotation.*;

/** Brings the {@link RedisClient} bean; the RedisTemplate comes from Spring Boot (spring.redis.*). */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(RedisClient.class)
public @interface EnableRedisClient {
}
