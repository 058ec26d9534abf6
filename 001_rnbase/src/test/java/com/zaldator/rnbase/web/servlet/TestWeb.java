package com.zaldator.rnbase.web.servlet;

import com.zaldator.core.server.CawHost;
import com.zaldator.core.share.lib.CawLib;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;

/**
 * The web app started in Jetty once per test run, and calls to its servlet.
 */
public class TestWeb {
    private static Server server;

    public static synchronized Server start() throws Exception {
        if (server == null) server = CawHost.startWeb(Integer.parseInt(CawLib.getConfig("caw.http.port")));
        return server;
    }

    /**
     * Calls /rfws/rnbase/action with the query parameters given as name, value pairs; a body makes it a POST.
     */
    public static HttpResponse<byte[]> call(String body, String... params) throws Exception {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + CawLib.getConfig("caw.http.port") + "/rfws/rnbase/action?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8)).append('&');
        }
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url.toString()));
        if (body != null) req.POST(HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
