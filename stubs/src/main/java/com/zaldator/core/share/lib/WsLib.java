// Stand-in for the ERP platform: web service calls with Apache HttpClient.
package com.zaldator.core.share.lib;

import com.zaldator.core.share.message.CawError;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.message.CheckMsgLib;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.core.share.restful.base.WsType;
import com.zaldator.logging.CawLog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class WsLib {

    /**
     * Sends the call and returns its response with the body read, or null when it cannot connect.
     */
    public static HttpResponse callWs(WsParameter param) {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            URIBuilder uri = new URIBuilder(param.getUrl());
            param.getQueryParams().forEach(uri::addParameter);
            try (CloseableHttpResponse res = client.execute(param.getType() == WsType.post ? new HttpPost(uri.build()) : new HttpGet(uri.build()))) {
                if (res.getEntity() != null) res.setEntity(new BufferedHttpEntity(res.getEntity()));
                return res;
            }
        } catch (IOException | URISyntaxException e) {
            CawLog.info("call to " + param.getUrl() + " failed: " + e);
            return null;
        }
    }

    public static boolean isResponseOK(HttpResponse res) {
        return res != null && res.getStatusLine().getStatusCode() / 100 == 2;
    }

    public static String resolveResponse(HttpResponse res) {
        try {
            return res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<CheckMsg> getError(HttpResponse res) {
        List<CheckMsg> msgs = new ArrayList<>();
        String info = res == null ? "connection failed" : "HTTP " + res.getStatusLine().getStatusCode() + " " + res.getStatusLine().getReasonPhrase();
        CheckMsg msg = CheckMsgLib.createMsg(CawError.FAILED_CONNECT, info);
        msg.setInfo_desc(info);
        msgs.add(msg);
        return msgs;
    }
}
