/*
 * Small working replacement for the ad SDK's HTTP request (the SDK itself is not available):
 * real HTTP over HttpURLConnection, with only the calls that AdFetcher makes.
 */
package com.kakao.adfit.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String method;
    private String url;
    private byte[] body;

    public HttpRequest(Context context) {
    }

    public HttpRequest get(String url) {
        this.method = "GET";
        this.url = url;
        return this;
    }

    public HttpRequest post(String url) {
        this.method = "POST";
        this.url = url;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest setBody(byte[] body, String contentType) {
        this.body = body;
        headers.put("Content-Type", contentType);
        return this;
    }

    public HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(status, in == null ? null : readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
