package kr.soltadex.wingmix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text in SimpleDateFormat patterns; the platform's audit format DATETIME_FORMAT_DATE ("yyyy-MM-dd HH:mm:ss").
 */
public class TimeUtils extends kr.soltadex.common.util.TimeUtils {
    /** A day; callers cut it into year, month and day by position. */
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";
    /** The ERP's MODIFIEDDATE text, as in its ">=20190710 00:00:00" conditions. */
    public static final String DATE_FORMAT_DATE_DATE = "yyyyMMdd HH:mm:ss";
    /** Digits only, used as an approval number. */
    public static final String DATE_FORMAT_DATE_NO = "yyyyMMddHHmmss";

    public static String getTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Reads time in pattern, moves it by hours (fractions allowed, negative goes back) and writes it in pattern again. */
    public static String getHourAfter(double hours, String time, String pattern) throws ParseException {
        long millis = new SimpleDateFormat(pattern).parse(time).getTime();
        return getTime(millis + Math.round(hours * 3600000), pattern);
    }
}
