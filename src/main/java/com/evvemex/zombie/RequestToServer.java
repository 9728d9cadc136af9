/*
 * Fetches a URL with a GET request and returns the body as a UTF-8 string. It returns null when
 * the status is anything but 200 or when an I/O error occurs. Once a connection has been opened,
 * the finally block disconnects it on every path out.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET to the mask content server.
 */
public class RequestToServer {

    /**
     * Returns the response body, or null when the server cannot be reached or does not answer
     * 200.
     */
    public static String requestServer(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null before the body is read, so 204 or 206 count
            // as failures too.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            // Decodes the whole body as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.d("RequestToServer", "failed " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
