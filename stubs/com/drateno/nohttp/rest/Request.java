/*
 * Stand-in for NoHttp's request (com.drateno.nohttp.rest): an address, a method, headers and
 * an optional body.
 */
package com.drateno.nohttp.rest;

import com.drateno.nohttp.RequestMethod;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private InputStream body;
    private String contentType;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setDefineRequestBody(String body, String contentType) {
        setDefineRequestBody(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), contentType);
    }

    public void setDefineRequestBody(InputStream body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public InputStream getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
