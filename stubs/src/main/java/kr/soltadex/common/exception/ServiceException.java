/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.common.exception;

public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
