/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.util.jdbc;

import java.lang.annotation.*;

/** No part of this service uses JDBC, so the stand-in brings no beans. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableJdbcClient {
}
