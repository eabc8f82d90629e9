/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.common.util;

import java.util.Comparator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JSONArraySortUtil {

    /** Sorts the array's objects in place by the text of key, largest first, those without it last; returns the array. */
    public static JSONArray sortDesc(JSONArray array, String key) {
        array.sort(Comparator.comparing((Object item) -> ((JSONObject) item).getString(key),
                Comparator.nullsLast(Comparator.<String>reverseOrder())));
        return array;
    }
}
