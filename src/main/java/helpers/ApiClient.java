package helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking calls to the app's server, whose base address is the system property
 * "app.server.url". Run it off the main thread.
 */
public class ApiClient {

    public interface Callback {
        void onSuccess(int statusCode, String responseBody);

        void onFailure(int statusCode, String error);
    }

    /**
     * One call to the given path: a POST carrying body when post is true, otherwise a GET. A 2xx
     * answer goes to onSuccess, anything else, or no answer (status 0), to onFailure.
     */
    public static void request(String body, String path, boolean post, Callback callback) {
        int status = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.server.url") + "/" + path).openConnection();
            if (post) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            if (status / 100 != 2) {
                callback.onFailure(status, connection.getResponseMessage());
                return;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
            }
            callback.onSuccess(status, response.toString("UTF-8"));
        } catch (IOException e) {
            callback.onFailure(status, e.toString());
        }
    }
}
