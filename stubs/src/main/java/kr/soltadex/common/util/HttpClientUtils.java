/** Stand-in for the maker's library (not published): only the members this service calls. */
package kr.soltadex.common.util;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Slf4j
public class HttpClientUtils {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** POSTs json with headers (may be null); the reply body, or null when the call fails or is not answered with 2xx. */
    public static String executePost(String url, String json, Map<String, String> headers) {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return call(request.build());
    }

    /** The reply body of a 2xx answer, else null. */
    static String call(Request request) {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
            log.warn("{} {} answered {}", request.method(), request.url(), response.code());
        } catch (IOException e) {
            log.warn("{} {} failed: {}", request.method(), request.url(), e.toString());
        }
        return null;
    }
}
