package com.renlerel.dpstatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/** Signs a new user in with the backend stand-in (login2.php, as OTPActivity does) and keeps the login in App. */
final class Accounts {
    static String login(String phone) throws Exception {
        App app = App.getInstance();
        HttpURLConnection c = (HttpURLConnection) new URL(app.getBaseUrl() + "dp2019/api2/login2.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("key=" + app.getApiKey() + "&package=" + app.getPackageName() + "&phone=" + phone.replace("+", "%2B"))
                .getBytes(StandardCharsets.UTF_8));
        JSONObject user = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("details").getJSONObject(0);
        app.setUserId(user.getString("id"));
        app.setAccessToken(user.getString("accessToken"));
        return user.getString("id");
    }
}
