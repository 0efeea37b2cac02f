package com.renlerel.dpstatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

/** Test data straight through the backend stand-in: new users (by a new phone number), follows, uploads. */
final class Accounts {
    /** A new user on the server: {id, accessToken, name, ...} as login2.php answers. */
    static JSONObject newUser(String name) throws Exception {
        String phone = "+91" + (9000000000L + new Random().nextInt(999999999));
        JSONObject r = post("login2", "phone", phone, "name", name);
        return new JSONArray(r.getString("details")).getJSONObject(0);
    }

    /** Signs the app in as the user (what OTPActivity stores after login2.php). */
    static JSONObject signIn(JSONObject user) throws Exception {
        App app = App.getInstance();
        app.setUserId(user.getString("id"));
        app.setName(user.getString("name"));
        app.setCustomUsername(user.getString("custom_username"));
        app.setAccessToken(user.getString("accessToken"));
        return user;
    }

    static JSONObject as(JSONObject user, String endpoint, String... kv) throws Exception {
        String[] all = new String[kv.length + 6];
        System.arraycopy(new String[]{"id", user.getString("id"), "userid", user.getString("id"),
                "accessToken", user.getString("accessToken")}, 0, all, 0, 6);
        System.arraycopy(kv, 0, all, 6, kv.length);
        return post(endpoint, all);
    }

    static JSONObject post(String endpoint, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("key=" + App.API_KEY + "&package=com.renlerel.dpstatus");
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(App.getInstance().getBaseUrl() + "dp2019/api2/" + endpoint + ".php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A w×h PNG in the app's cache directory, as a gallery pick would hand over. */
    static File picture(int w, int h) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        File f = new File(App.getInstance().getCacheDir(), "pick_" + w + "x" + h + ".png");
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    static int[] size(byte[] image) throws Exception {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        return new int[]{img.getWidth(), img.getHeight()};
    }
}
