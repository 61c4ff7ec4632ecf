/*
 * Blocking HTTP helpers over HttpURLConnection: a GET and a URL-encoded form POST share one
 * request routine that returns the UTF-8 body, or an empty string on any failure. Callers cannot
 * tell a failed request from an empty body. Because the calls block, they must run off the Android
 * main thread.
 */
package com.mv.kyshop.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestUtil {

    /**
     * GET请求，返回内容；失败时返回""
     */
    public static String getJsonDataByServer(String url) {
        return request(url, null);
    }

    /**
     * 以表单POST参数，返回内容；失败时返回""
     */
    public static String postForm(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Each pair becomes key=value, joined by &. Only values are URL-encoded, and a null
            // value is sent empty; e.g. a="x y", b=null becomes a=x+y&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return request(url, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // body为null时GET，否则以表单POST
    private static String request(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // A non-null body switches the request to POST and is written before the response code
            // is read, because reading the code is what sends the request.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.getOutputStream().write(body);
            }
            // Any status other than 200, including other 2xx codes such as 204, yields an empty
            // string.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on every path, including the early empty returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies the stream in 4096-byte chunks until read returns -1, then decodes the whole
        // buffer at once, so a multibyte UTF-8 character split across chunks still decodes
        // correctly.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
