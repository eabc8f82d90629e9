/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static final String DATETIME_FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";

    public static String getTime(long millis) {
        return new SimpleDateFormat(DATETIME_FORMAT_DATE).format(new Date(millis));
    }

    public static String getCurrentTimeInString() {
        return getTime(System.currentTimeMillis());
    }

    public static String getCurrentTimeInString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
