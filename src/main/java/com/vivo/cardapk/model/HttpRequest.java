/*
 * Posts form-encoded parameters to an HTTPS address and returns the response body as UTF-8 text,
 * or null on any failure. The map is turned into a body first, then one connection is opened,
 * given timeouts and the POST method, and the body is written. Only a 200 status leads to the
 * response being read, in 4 KB chunks. Every exception is logged and turned into null, and the
 * connection is disconnected on every path.
 */
package com.vivo.cardapk.model;

import com.vivo.cardapk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends the card's HTTPS requests: the parameters go as a form-encoded POST body, and the host
 * name is checked by TrustAnyHostnameVerifier.
 */
public class HttpRequest {
    private static final String TAG = "IMusicCardApk";
    /**
     * Used for both the connect and the read timeout, so a slow server can hold a call for about
     * 10 s in each phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Returns the response body, or null when the request fails or the server answers with a
     * status other than 200.
     */
    public static String httpsRequest(String url, Map<String, String> params) {
        HttpsURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order, and an empty map gives an empty body; for
            // example {"a":"1 2","b":"x"} becomes "a=1+2&b=x", since URLEncoder turns a space into
            // '+'.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf sends a null value as the text "null", while a null key makes
                // URLEncoder.encode throw and the call returns null.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // A non-HTTPS URL gives a connection that is not an HttpsURLConnection, so this cast
            // throws and the catch below returns null.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setHostnameVerifier(new TrustAnyHostnameVerifier());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            // Without setDoOutput(true), getOutputStream would throw instead of letting the body
            // be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, counts as a failure; the second
            // getResponseCode call in the log line gives the same status.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "httpsRequest: response code " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 only at end of stream, so the whole body is collected before it
                // is decoded.
                while ((len = in.read(buffer)) != -1) {
                    response.write(buffer, 0, len);
                }
                return response.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "httpsRequest fail", e);
            return null;
        } finally {
            // The connection is still null when encoding or URL parsing fails before it is opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
