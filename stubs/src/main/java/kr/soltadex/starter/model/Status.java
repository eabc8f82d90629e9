/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.starter.model;

public enum Status {
    SUCCESS, FAILED
}
