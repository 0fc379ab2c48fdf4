// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters: query string parameters, and body parameters that go into the form body
 * (for GET both go into the query string).
 */
public class RequestParams {
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addQueryStringParameter(String k, String v) {
        queryParams.add(new String[]{k, v});
    }

    public void addBodyParameter(String k, String v) {
        bodyParams.add(new String[]{k, v});
    }

    /**
     * Query params in the order they were added, each {name, value}.
     */
    public List<String[]> getQueryParams() {
        return queryParams;
    }

    /**
     * Body params in the order they were added, each {name, value}.
     */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
