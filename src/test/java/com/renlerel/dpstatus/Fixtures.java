/*
 * Helpers that create test users and data over the backend's HTTP API and that make and check
 * pictures. newUser and login register a phone number through login2, and signIn copies the
 * returned user into App. as and post send form requests carrying the API key and package name; as
 * also adds the user's credentials. picture, base64 and size write and read PNG files, and await
 * wraps the 10 s looper wait in an assertion.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.json.JSONObject;

/** Test data through the backend stand-in (users by phone number, follows, uploads), test pictures, waiting. */
final class Fixtures {
    static void await(BooleanSupplier done) throws Exception {
        assertTrue(Loopers.idleUntil(done, 10000));
    }

    static JSONObject newUser(String name) throws Exception {
        // Draws a random ten-digit number from 9000000000 to 9999999998; for example, nextInt
        // returning 123 gives "+919000000123", so each call almost surely registers a new number.
        return login("+91" + (9000000000L + new Random().nextInt(999999999)), name);
    }

    /** login2.php's user (id, accessToken, name, custom_username, ...); a new number makes a new user. */
    static JSONObject login(String phone, String name) throws Exception {
        // The reply's details array holds the user as its first element.
        return post("login2", "phone=" + URLEncoder.encode(phone, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")).getJSONArray("details").getJSONObject(0);
    }

    /** Signs the app in as OTPActivity does. */
    static JSONObject signIn(JSONObject user) throws Exception {
        App app = App.getInstance();
        app.setUserId(user.getString("id"));
        app.setName(user.getString("name"));
        app.setCustomUsername(user.getString("custom_username"));
        app.setAccessToken(user.getString("accessToken"));
        return user;
    }

    /** A request as the user (id, userid, accessToken) with more parameters. */
    static JSONObject as(JSONObject user, String endpoint, String... kv) throws Exception {
        // The user's id is sent as both id and userid; id and accessToken are not URL-encoded.
        StringBuilder b = new StringBuilder("id=" + user.getString("id") + "&userid=" + user.getString("id") + "&accessToken=" + user.getString("accessToken"));
        // kv alternates keys and values, so its length must be even or kv[i + 1] goes out of
        // bounds; only the values are URL-encoded.
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return post(endpoint, b.toString());
    }

    static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.getInstance().getBaseUrl() + "dp2019/api2/" + endpoint + ".php").openConnection();
        c.setDoOutput(true);
        // setDoOutput makes the request a POST, and every body starts with the API key and package
        // name, followed by the caller's fields.
        c.getOutputStream().write(("key=" + App.API_KEY + "&package=com.renlerel.dpstatus&" + form).getBytes("UTF-8"));
        // An HTTP error makes getInputStream throw, and a body that is not a JSON object makes the
        // JSONObject constructor throw.
        return new JSONObject(new String(get(c.getInputStream()), "UTF-8"));
    }

    static byte[] get(InputStream in) throws Exception {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** A w×h PNG in the app's cache directory, as a gallery pick hands over. */
    static File picture(int w, int h) throws Exception {
        File f = new File(App.getInstance().getCacheDir(), "pick_" + w + "x" + h + ".png");
        // A new TYPE_INT_RGB image is all black, and the same size always writes to the same file
        // name.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static String base64(File f) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
    }

    static int[] size(InputStream image) throws Exception {
        // ImageIO.read returns null for data it cannot decode, so the stream must hold a readable
        // image.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(get(image)));
        return new int[]{img.getWidth(), img.getHeight()};
    }
}
