package com.alledex.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    private String url = "";
    private String response = "";

    public HttpClient() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String request(String url) {
        this.url = url;
        return request();
    }

    public String getResponse() {
        return response;
    }

    // GET of the url; the body, or "" on any failure
    public String request() {
        response = "";

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return response;

            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    body.write(buffer, 0, read);

                response = new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            response = "";
        }
        finally {
            if (connection != null)
                connection.disconnect();
        }

        return response;
    }
}
