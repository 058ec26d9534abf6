// Stand-in for the portal proxy server: keeps clients, portal URLs and publish jobs in memory, and calls the app back for a job.
package portalproxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldator.fde.Ec;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class PortalProxyServer {

    static class Client {
        String proxyId;
        String passPhrase;
        PublicKey publicKey;
        KeyPair keyPair;
        String proxyToken;
    }

    static class Job {
        String clientCode;
        String queueId;
        String uuid;
        String url;
        volatile String status = "PENDING";
    }

    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, String> urlOwners = new ConcurrentHashMap<>();
    private final List<Job> jobs = new ArrayList<>();
    private final Map<String, String> checks = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final HttpClient http = HttpClient.newHttpClient();

    public PortalProxyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/portal/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PortalProxyServer proxy = new PortalProxyServer(URI.create(Ec.c("caw.rnbase.portal.ServerUrl")).getPort());
        proxy.server.start();
        System.out.println("portal proxy stand-in listening on " + Ec.c("caw.rnbase.portal.ServerUrl"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        JSONObject res;
        try {
            if (path.equals("/portal/setup")) {
                res = setup(q);
            } else {
                Client client = clients.get(q.getOrDefault("clientCode", ""));
                if (client == null || !client.proxyToken.equals(q.get("proxyToken")) || !tokenOk(client, q.get("token"))) {
                    res = fail("mac_rnbase.error.invalidProxyToken");
                } else if (path.equals("/portal/reg")) {
                    res = reg(q, client);
                } else if (path.equals("/portal/drop")) {
                    urlOwners.remove(q.get("portal_url"), q.get("uuid"));
                    res = ok().fluentPut("uuid", q.get("uuid")).fluentPut("portalUrl", q.get("portal_url"));
                } else if (path.equals("/portal/check/sendUrl")) {
                    res = sendUrl(q);
                } else if (path.equals("/portal/check/getUrlProcess")) {
                    String result = checks.get(q.getOrDefault("checkUrlQueueId", ""));
                    res = result == null || result.isEmpty() ? new JSONObject().fluentPut("status", "processing")
                            : new JSONObject().fluentPut("status", "end").fluentPut("myResult", result);
                } else {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = fail(String.valueOf(e.getMessage()));
        }
        byte[] body = res.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject setup(Map<String, String> q) throws Exception {
        String pem = q.getOrDefault("m18PublicKey", "");
        if (q.getOrDefault("clientCode", "").isEmpty() || q.getOrDefault("m18PassPhase", "").isEmpty() || pem.isEmpty()) {
            return fail("mac_rnbase.error.missPortalInfo");
        }
        Client client = new Client();
        client.proxyId = q.get("m18ProxyId");
        client.passPhrase = q.get("m18PassPhase");
        client.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(
                pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", ""))));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        client.keyPair = generator.generateKeyPair();
        client.proxyToken = UUID.randomUUID().toString();
        clients.put(q.get("clientCode"), client);
        String proxyPem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(client.keyPair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        return ok().fluentPut("proxyToken", encrypt(client.publicKey, client.proxyToken)).fluentPut("proxyPublicKey", proxyPem);
    }

    private boolean tokenOk(Client client, String token) {
        try {
            String plain = new String(rsa(Cipher.DECRYPT_MODE, client.keyPair.getPrivate(), Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
            return plain.equals(client.passPhrase) || plain.equals(Ec.c("caw.rnbase.token"));
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized JSONObject reg(Map<String, String> q, Client client) {
        String url = q.getOrDefault("portal_url", "");
        String uuid = q.getOrDefault("uuid", "");
        if (uuid.isEmpty()) uuid = UUID.randomUUID().toString();
        String owner = urlOwners.putIfAbsent(url, uuid);
        if (owner != null && !owner.equals(uuid)) return fail("mac_rnbase.error.portalUrlUsed");
        JSONArray cancelled = new JSONArray();
        for (Job job : jobs) {
            if (job.uuid.equals(uuid) && job.clientCode.equals(q.get("clientCode")) && job.status.equals("PENDING")) {
                job.status = "CANCELLED";
                cancelled.add(job.queueId);
            }
        }
        Job job = new Job();
        job.clientCode = q.get("clientCode");
        job.queueId = UUID.randomUUID().toString();
        job.uuid = uuid;
        job.url = url;
        jobs.add(job);
        String appUrl = "http://" + q.get("host") + ":" + q.get("port") + "/rfws/rnbase/action";
        new Thread(() -> publish(job, client, appUrl)).start();
        return ok().fluentPut("uuid", uuid).fluentPut("queueId", job.queueId).fluentPut("jobCancelled", cancelled);
    }

    /**
     * Fetches the portal's format, texts and images from the app, then reports the job's end.
     */
    private void publish(Job job, Client client, String appUrl) {
        String error = "";
        Map<String, String> q = new HashMap<>();
        try {
            // a queued job: the caller stores its queue row first
            Thread.sleep(delayMillis());
            q.put("uuid", job.uuid);
            q.put("queueId", job.queueId);
            q.put("accessToken", encrypt(client.publicKey, client.passPhrase));
            JSON.parseObject(callApp(appUrl, "getFormat", q, null, 200));
            JSON.parseObject(callApp(appUrl, "getMess", q, "[\"msg.failed\",\"mac_rnbase.react.cond.or\"]", 200));
            for (String imageType : new String[] {"Main_BG", "Header", "Footer"}) {
                q.put("imageType", imageType);
                callApp(appUrl, "getImage", q, null, 404);
            }
            q.remove("imageType");
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        if (!job.status.equals("PENDING")) return;
        job.status = error.isEmpty() ? "DONE" : "FAILED";
        q.put("result", error.isEmpty() ? "OK" : "ERROR");
        q.put("resultDesc", error);
        try {
            callApp(appUrl, "updateJobProgress", q, null, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls an action of the app; a status other than 200 or allowedStatus is a failure.
     */
    private String callApp(String appUrl, String action, Map<String, String> params, String body, int allowedStatus) throws Exception {
        StringBuilder url = new StringBuilder(appUrl).append("?action=").append(action);
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url.toString()));
        if (body != null) req.POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json");
        HttpResponse<String> res = http.send(req.build(), HttpResponse.BodyHandlers.ofString());
        if (res.statusCode() != 200 && res.statusCode() != allowedStatus) {
            throw new IOException(action + " answered " + res.statusCode() + " " + res.body());
        }
        return res.body();
    }

    private JSONObject sendUrl(Map<String, String> q) {
        String checkId = UUID.randomUUID().toString();
        checks.put(checkId, "");
        String url = q.getOrDefault("portal_url", "");
        String uuid = q.getOrDefault("uuid", "");
        new Thread(() -> {
            try {
                Thread.sleep(delayMillis());
            } catch (InterruptedException e) {
                return;
            }
            String owner = urlOwners.get(url);
            boolean locked;
            synchronized (this) {
                locked = jobs.stream().anyMatch(j -> j.url.equals(url) && j.status.equals("PENDING"));
            }
            checks.put(checkId, owner != null && !owner.equals(uuid) ? "USED" : locked ? "LOCKED" : "NOT USED");
        }).start();
        return ok().fluentPut("queueId", checkId);
    }

    private static long delayMillis() {
        return Long.parseLong(System.getProperty("proxy.delayMillis", "500"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String encrypt(PublicKey key, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("status", "OK");
    }

    private static JSONObject fail(String reason) {
        return new JSONObject().fluentPut("status", "FAILED").fluentPut("reason", reason);
    }
}
