/*
 * Small working replacement for the ad SDK's HTTP response: the status and the body read whole.
 */
package com.kakao.adfit.common.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class HttpResponse {
    private final int statusCode;
    private final byte[] content;

    public HttpResponse(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The body, or null when the response had none.
     */
    public InputStream getContent() {
        return content == null ? null : new ByteArrayInputStream(content);
    }
}
