/*
 * Sends blocking HTTP requests and returns the reply body as UTF-8 text. Both public methods
 * funnel into call, where a null form means GET and any other form means a form-encoded POST.
 * Every failure, from encoding through connecting to reading, collapses to an empty string, so
 * callers cannot tell a failed call from an empty reply.
 */
package app.support;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls to the app's server, run inside AsyncTasks. Each returns the reply body,
 * or "" when the call fails.
 */
public class ApiClient {
    /** The server's address; the system property goautoose.server points it elsewhere. */
    public static String BASE_URL = System.getProperty("goautoose.server", "http://203.0.113.10:3000");

    /** POSTs params as form fields. */
    public String sendRequest(String url, HashMap<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Pairs are joined with '&' in HashMap iteration order, so the field order on the wire
            // is not fixed; a null value is sent as an empty field, e.g. {a=null} becomes "a=".
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
        return call(url, body.toString());
    }

    /** GETs url. */
    public String request(String url) {
        return call(url, null);
    }

    private String call(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 seconds; a server that stalls longer raises an exception that the
            // catch turns into "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // Statuses of 400 and up are read from the error stream instead, so a 404 or 500 still
            // returns the server's error body rather than ""; getErrorStream can be null when
            // there is no body, hence the check below.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return "";
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on every path, the early returns included, so each call releases its
            // connection.
            if (connection != null) connection.disconnect();
        }
    }
}
