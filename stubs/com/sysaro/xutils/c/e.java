// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters: a(k, v) goes into the query string, b(k, v) into the form body (for GET
 * both go into the query string).
 */
public class e {
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();

    public void a(String k, String v) {
        queryParams.add(new String[]{k, v});
    }

    public void b(String k, String v) {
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
