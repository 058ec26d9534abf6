// Stand-in for the ERP platform: a web service call, its URL, method and query parameters.
package com.zaldator.core.share.restful.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class WsParameter {
    private final String baseUrl;
    private final String path;
    private final WsType type;
    private final Map<String, String> queryParams = new LinkedHashMap<>();

    public WsParameter(String baseUrl, String path, WsType type) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.type = type;
    }

    public void addQueryParam(String name, String value) {
        queryParams.put(name, value);
    }

    public String getUrl() {
        return baseUrl + path;
    }

    public WsType getType() {
        return type;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
