/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.common.util;

public class StringUtils {

    /** True for null or a value whose text is blank or "null" (what String.valueOf makes of a null cell). */
    public static boolean isNull(Object value) {
        return value == null || value.toString().trim().isEmpty() || "null".equals(value.toString());
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }

    /** The value's text, "" for null. */
    public static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}
