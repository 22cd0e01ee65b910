/*
 * Sends JSON POST requests on a shared thread pool and turns each reply into an object of the type
 * that the caller's HttpDataResponse subclass declares. post hands the work to the pool. request
 * opens the connection, writes the body, checks the status and parses the body with Gson, using
 * dataType to read the target type from the response's generic superclass. Each call ends in
 * exactly one of onError or onSuccess, and both run on a pool thread, not the caller's.
 */
package com.pririzo.core.tools;

import com.google.gson.Gson;
import com.pririzo.core.tools.response.HttpDataResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPTools {
    /**
     * A cached pool runs each call on an idle worker or a new thread, so concurrent posts never
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * POSTs the JSON body off the main thread and parses the reply with Gson into the response's
     * type argument. Transport errors, HTTP errors and unreadable replies go to onError.
     */
    public static <T> void post(final String url, final String body, final Map<String, String> headers,
                                final HttpDataResponse<T> response) {
        executor.execute(() -> {
            T data;
            try {
                data = request(url, body, headers, response);
            } catch (Exception e) {
                response.onError(e);
                return;
            }
            // onSuccess runs outside the try, so an exception thrown by the caller's own handler
            // is not turned into a second, onError answer.
            response.onSuccess(data);
        });
    }

    private static <T> T request(String url, String body, Map<String, String> headers,
                                 HttpDataResponse<T> response) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds for connecting and ten between reads; a timeout surfaces as an
            // IOException and so reaches onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 is an error, e.g. 404 / 100 = 4; the body of such a reply
            // is never read.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson answers null for an empty body, so that case is raised here and onSuccess
                // never gets null.
                T data = new Gson().fromJson(reader, dataType(response));
                if (data == null) throw new IOException("empty reply from " + url);
                return data;
            }
        } finally {
            // Runs on every path, including a failed write, a bad status or a parse error.
            connection.disconnect();
        }
    }

    /**
     * The type argument of the response's anonymous subclass, which the reply is parsed into.
     */
    private static Type dataType(HttpDataResponse<?> response) {
        // The cast needs the response's class to extend HttpDataResponse directly with a type
        // argument; a raw anonymous subclass has a plain Class as superclass, the cast throws, and
        // post reports that through onError.
        return ((ParameterizedType) response.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
