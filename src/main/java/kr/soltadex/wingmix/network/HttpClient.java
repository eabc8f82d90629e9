package kr.soltadex.wingmix.network;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs and plain GETs over one shared OkHttpClient.
 */
@Slf4j
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POSTs each non-null entry of form as a form field, with headers when given.
     * Returns the reply body, or null when the call fails or is not answered with 2xx.
     */
    public String executePost(String url, Map<String, String> headers, Map<String, ?> form) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, ?> field : form.entrySet()) {
            if (field.getValue() != null) {
                body.add(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
            log.warn("POST {} answered {}", url, response.code());
        } catch (IOException e) {
            log.warn("POST {} failed: {}", url, e.toString());
        }
        return null;
    }

    /** GETs url (query already in it); the caller reads the body. */
    public Response get(String url) throws IOException {
        return CLIENT.newCall(new Request.Builder().url(url).build()).execute();
    }
}
