/*
 * Builds and runs a single HTTPS GET. Params are URL-encoded onto the query string, headers added
 * through addHeader are set on the connection, and the status code and UTF-8 body come back as an
 * HttpResponse. execute calls ThreadGuard.check before any network work, logs the final URL, and
 * closes the stream and disconnects in finally. Headers must be added before execute to be sent.
 */
package network;

import logging.AppLogger;

import threading.ThreadGuard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<String, String>();
    }

    /**
     * Keys go in as given, non-null values are UTF-8 form-encoded, and null values become empty,
     * e.g. {q: a b, n: null} gives q=a+b&n=. Pair order follows the map's iteration order.
     */
    private String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry<String, String> first = iterator.next();
        encoded.append(first.getKey()).append("=")
                .append(first.getValue() != null ? URLEncoder.encode(first.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            encoded.append("&").append(entry.getKey()).append("=")
                    .append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }

        return encoded.toString();
    }

    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = encodeParams(params);
        if (query.isEmpty()) {
            return url;
        }

        // An existing query is extended, e.g. /p?x=1 plus a=b gives /p?x=1&a=b. A URL that already
        // ends in & gets no second separator.
        if (url.contains("?")) {
            return url + (url.endsWith("&") ? query : "&" + query);
        }

        return url + "?" + query;
    }

    private String readBody(InputStream inputStream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Reads in 8192-char chunks until read returns -1, so a body of any length is collected.
        char[] buffer = new char[8192];
        StringBuilder data = new StringBuilder();
        int read;
        while ((read = reader.read(buffer)) != -1) {
            data.append(buffer, 0, read);
        }
        return data.toString();
    }

    public HttpResponse execute() throws IOException {
        ThreadGuard.check();

        HttpsURLConnection conn = null;
        InputStream inputStream = null;
        int responseCode;
        String responseData = null;

        try {
            final String requestUrl = appendQuery(url, params);
            AppLogger.getLogger().i("GET Request URL: " + requestUrl);

            final URL url = new URL(requestUrl);
            // The cast only holds for https URLs; for an http URL, openConnection returns a plain
            // HttpURLConnection and the cast throws ClassCastException.
            conn = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 10 seconds, given in milliseconds; hitting either one throws an
            // IOException out of execute.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.addRequestProperty(header.getKey(), header.getValue());
            }

            conn.connect();
            responseCode = conn.getResponseCode();

            // For error status codes HttpURLConnection throws IOException here, so such responses
            // leave execute as exceptions rather than as an HttpResponse.
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                responseData = readBody(inputStream);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return new HttpResponse(responseCode, responseData);
    }

    public HttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
