// Stand-in for the SDK's login server (not the real one), for the example and tests: a JDK HttpServer
// on 127.0.0.1, any free port. POST /login with form field data = {"uid","session"} answers code 200
// with the user built from the posted uid, its uinfo encrypted with the project's own cipher; an empty
// session answers code 401.
package com.torvato.sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvato.sdk.m.utils.DataCipherUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LoginServer {
    private final HttpServer server;

    public LoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String text;
                try {
                    text = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    status = 400;
                    text = String.valueOf(e.getMessage());
                }
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** the address to hand to MConfigManager.setServerUrl */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(String form) throws Exception {
        String data = "{}";
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        JSONObject login = new JSONObject(data);
        String uid = login.optString("uid");
        if (login.optString("session").isEmpty()) {
            return new JSONObject().put("code", 401).put("msg", "session无效").toString();
        }
        JSONObject uinfo = new JSONObject().put("uid", uid).put("uname", "mz_" + uid)
                .put("vname", "玩家" + uid).put("pwd", UUID.randomUUID().toString().substring(0, 8));
        JSONObject result = new JSONObject()
                .put("uinfo", DataCipherUtils.encrypt(uinfo.toString()))
                .put("access_token", UUID.randomUUID().toString())
                .put("dialog", "")
                .put("cch_data", new JSONObject().put("uid", uid).toString())
                .put("app_active", "1");
        return new JSONObject().put("code", 200).put("msg", "登录成功").put("data", result).toString();
    }
}
