/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.util.redis;

/** Injected by the service but none of its members is called. */
public class RedisClient {
}
