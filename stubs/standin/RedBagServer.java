// Stand-in for the red-packet back end (https://api.redbag.example), which can't be had here:
// HTTPS on 127.0.0.1:443 with its own certificate (stubs/redbag-server.p12), reached through the
// settings stubs/hosts and stubs/truststore.p12. It answers RedBagEntity's four paths from the
// request it gets: the form's sign and the token are checked, orders and auth info are made, auth
// codes are bound to tokens, and errors come in the code/msg/info shape.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RedBagServer {
    private static final String BASE = "/base_api/app/v1/im/";

    private final Map<String, String> boundAuthCodes = new ConcurrentHashMap<>();
    private final AtomicLong orders = new AtomicLong();
    private final HttpsServer server;

    public RedBagServer(String keyStorePath, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BASE, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        JSONObject reply;
        try {
            reply = answer(path, parse(form));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, TreeMap<String, String> params) throws JSONException {
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            return error(40001, "invalid token", "token is empty");
        }
        if (path.equals("auth/sign")) {
            return ok("ok", new JSONObject().put("auth_info",
                    "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get&target_id=" + md5(token)));
        }
        if (!signed(params)) {
            return error(40002, "invalid sign", "sign does not match the form");
        }
        switch (path) {
            case "redpack/order/app/pay/sign": {
                String outBizNo = nextOrder();
                return ok("ok", new JSONObject().put("out_biz_no", outBizNo).put("order_info",
                        "out_biz_no=" + outBizNo + "&trans_amount=" + params.get("trans_amount") + "&order_title=" + params.get("order_title")));
            }
            case "bind/user": {
                String authCode = params.get("auth_code");
                if (authCode == null || authCode.isEmpty()) {
                    return error(40003, "invalid auth_code", "auth_code is empty");
                }
                boundAuthCodes.put(token, authCode);
                return ok("bound", new JSONObject().put("auth_code", authCode));
            }
            case "redpack/order/b2c": {
                boolean simulate = "1".equals(params.get("simulate"));
                if (!simulate && !boundAuthCodes.containsKey(token)) {
                    return error(40004, "user not bound", "bind/user first");
                }
                return ok(simulate ? "simulated transfer" : "transferred", new JSONObject().put("out_biz_no", nextOrder()));
            }
            default:
                return error(40400, "not found", path);
        }
    }

    private static TreeMap<String, String> parse(String form) {
        TreeMap<String, String> params = new TreeMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** sign is the hex MD5 of the other pairs, in key order, as key=value joined with "&". */
    private static boolean signed(TreeMap<String, String> params) {
        String sign = params.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(plain.toString()).equals(sign);
    }

    private String nextOrder() {
        return "RB" + System.currentTimeMillis() + orders.incrementAndGet();
    }

    private static JSONObject ok(String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg).put("data", data);
    }

    private static JSONObject error(int code, String msg, String info) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("info", info);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
