package kr.soltadex.wingmix.utils;

/**
 * Null and blank checks over any value (its text), and emoji handling for member names.
 */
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

    /**
     * Drops characters outside the basic plane (where most emoji live), symbols and dingbats
     * (U+2600 to U+27BF) and the joiners emoji sequences leave behind.
     */
    public static String filterEmoji(String source) {
        return source == null ? null : source.replaceAll("[\\x{10000}-\\x{10FFFF}\\x{2600}-\\x{27BF}\\x{200D}\\x{FE0F}]", "");
    }

    /** True when the text holds a surrogate (also a lone one, which filterEmoji leaves) or a symbol/dingbat character. */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (char c : source.toCharArray()) {
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
