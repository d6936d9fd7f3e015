// Stand-in plumbing: how the SDK stand-ins (NIM, JPush, Qiniu) reach the stand-in server.
// The server address is one setting, the system property "seekfish.server" (a base URL ending in '/').
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class StandIn {

    private StandIn() {
    }

    public static String url(String path) {
        return System.getProperty("seekfish.server", "http://127.0.0.1:8686/") + path;
    }

    /**
     * Blocking form POST (application/x-www-form-urlencoded, UTF-8); a null value is sent as "".
     * Returns the response body, whatever the HTTP status; throws IOException when the server can't
     * be reached or the connection breaks. Call it off the main thread.
     */
    public static String post(String path, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
    }

    /** Blocking POST of raw bytes to path (which may carry a query); same result and failure as post. */
    public static String postBytes(String pathWithQuery, byte[] body) throws IOException {
        return send(pathWithQuery, "application/octet-stream", body);
    }

    private static String send(String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
