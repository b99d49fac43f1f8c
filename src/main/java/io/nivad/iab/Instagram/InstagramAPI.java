/*
 * Wraps the social network's HTTP endpoints in one shared instance. Each method builds a path
 * under baseUrl and hands it to request, which blocks until the reply is read and then calls
 * exactly one ResAPI method. The session token written by login and cleared by logout lives in
 * shared preferences, and request reads it on every call, so calls made after login carry the
 * session cookie. Because the calls block on the network, Android requires them to run off the
 * main thread.
 */
package io.nivad.iab.Instagram;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ir.ixnotix.followerstation.Application;

/**
 * Client of the social network's API at baseUrl. Every call is synchronous and answers on the
 * calling thread. The session token is kept in Application.userPreferences under "session".
 */
public class InstagramAPI {

    /**
     * Set by Application.onCreate from the resources; each path is appended to it directly, so it
     * has to end with a slash.
     */
    public static String baseUrl;

    private static final InstagramAPI instance = new InstagramAPI();

    public static InstagramAPI getInstagramAPi() {
        return instance;
    }

    public void login(Context context, String username, String password, final ResAPI res) {
        request("POST", "api/v1/accounts/login/", new ResAPI() {
            @Override
            public void Successful(String body) {
                String session;
                try {
                    // A 2xx reply without a sessionid field is reported as Exception, and nothing
                    // is stored.
                    session = new JSONObject(body).getString("sessionid");
                } catch (Exception e) {
                    res.Exception();
                    return;
                }
                // Stored before the caller hears Successful, so any request the caller makes from
                // inside its callback already carries the cookie.
                Application.userPreferences.edit().putString("session", session).apply();
                res.Successful(body);
            }

            @Override
            public void Fail(String body) {
                res.Fail(body);
            }

            @Override
            public void Error() {
                res.Error();
            }

            @Override
            public void Exception() {
                res.Exception();
            }
        }, "username", username, "password", password);
    }

    /**
     * Only the local token is dropped; no request is sent, and later calls go out without a
     * cookie.
     */
    public void logout() {
        Application.userPreferences.edit().remove("session").apply();
    }

    public void usernameinfo(Context context, String username, ResAPI res) {
        request("GET", "api/v1/users/" + encode(username) + "/usernameinfo/", res);
    }

    /** maxId "" (or null) asks for the first page. */
    public void followers(Context context, String userId, String maxId, ResAPI res) {
        // For example maxId "abc" gives the path .../followers/?max_id=abc; null or "" leaves the
        // query off.
        String query = maxId == null || maxId.isEmpty() ? "" : "?max_id=" + encode(maxId);
        request("GET", "api/v1/friendships/" + userId + "/followers/" + query, res);
    }

    public void userFeed(Context context, String userId, ResAPI res) {
        request("GET", "api/v1/feed/user/" + userId + "/", res);
    }

    public void searchMediaWithID(Context context, String mediaId, ResAPI res) {
        request("GET", "api/v1/media/" + mediaId + "/info/", res);
    }

    public void stories(Context context, String userPk, ResAPI res) {
        request("GET", "api/v1/feed/user/" + userPk + "/story/", res);
    }

    public void follow(Context context, String userId, ResAPI res) {
        request("POST", "api/v1/friendships/create/" + userId + "/", res);
    }

    public void like(Context context, String mediaId, ResAPI res) {
        request("POST", "api/v1/media/" + mediaId + "/like/", res);
    }

    public void comment(Context context, String mediaId, String text, ResAPI res) {
        request("POST", "api/v1/media/" + mediaId + "/comment/", res, "comment_text", text);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends one request (form = name, value, name, value ... for a POST body) and gives the
     * outcome to res: 2xx Successful, other status Fail, no answer Error, anything else Exception.
     */
    private void request(String method, String path, ResAPI res, String... form) {
        int status;
        String body;
        try {
            // The URL is baseUrl plus path; if the result is malformed, the MalformedURLException
            // branch reports it as Exception, not Error.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            try {
                connection.setRequestMethod(method);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                String session = Application.userPreferences.getString("session", "");
                // An empty token, the default before login or after logout, sends no Cookie header
                // at all.
                if (!session.isEmpty()) {
                    connection.setRequestProperty("Cookie", "sessionid=" + session);
                }
                if (method.equals("POST")) {
                    StringBuilder data = new StringBuilder();
                    // form is read in name/value pairs, e.g. "username","u","password","p" gives
                    // username=u&password=p; an odd length overflows form[i + 1] and ends in the
                    // generic Exception branch.
                    for (int i = 0; i < form.length; i += 2) {
                        data.append(i == 0 ? "" : "&").append(encode(form[i])).append('=').append(encode(form[i + 1]));
                    }
                    byte[] bytes = data.toString().getBytes("UTF-8");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The body length is known up front, so the request is sent with a fixed
                    // Content-Length instead of in chunks.
                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                status = connection.getResponseCode();
                // Non-2xx replies come from the error stream, which can be null; in that case Fail
                // receives an empty body.
                InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : read(in);
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // This catch has to stay before the IOException one: MalformedURLException is an
            // IOException and would otherwise be reported as Error.
            res.Exception();
            return;
        } catch (IOException e) {
            // Timeouts, refused connections and read failures all end here and become Error.
            res.Error();
            return;
        } catch (Exception e) {
            res.Exception();
            return;
        }
        // The callback runs after the connection is closed and outside the try, so an exception
        // thrown inside a callback is not turned into a second ResAPI call.
        if (status / 100 == 2) {
            res.Successful(body);
        } else {
            res.Fail(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is gathered in memory and decoded as UTF-8 only at the end, so
            // multi-byte characters split across two reads stay intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
