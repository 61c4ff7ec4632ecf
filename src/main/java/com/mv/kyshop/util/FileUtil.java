/*
 * Sends a multipart/form-data POST built by hand: a text part per params entry, a file part per
 * path streamed in 4 KB chunks, then the closing boundary. The listener is called on the calling
 * thread before the method returns: OnSuccess with the body on HTTP 200, and OnFailed on any other
 * status or any exception. The connection is disconnected in finally.
 */
package com.mv.kyshop.util;

import com.mv.kyshop.minterface.MyFileUploadIF;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class FileUtil {
    private static final String BOUNDARY = "----kyshopFormBoundary7MA4YWxk";

    /**
     * 以multipart上传参数与文件，第i个文件的字段名为 InputName + i
     */
    public static void uploadMultiFile(MyFileUploadIF listener, String url, List<String> files, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each part is --boundary, CRLF, its header, a blank line, the value and CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // File field names are a prefix plus the file's index, defaulting to "file_":
            // InputName "image_file" with two files gives image_file0 and image_file1.
            String inputName = params.containsKey("InputName") ? params.get("InputName") : "file_";
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i));
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + inputName + i
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                // The CRLF ends the file's bytes before the next boundary.
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            // getResponseCode sends the finished body and waits for the status line.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                listener.OnSuccess(RequestUtil.readAll(conn.getInputStream()));
            } else {
                listener.OnFailed();
            }
        } catch (Exception e) {
            listener.OnFailed();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
