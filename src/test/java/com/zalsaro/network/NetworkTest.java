/*
 * Sends requests through HttpHelper to the test server and records which HttpListener callback
 * each one reaches: success, error with a token-expired flag, or failure when the server is
 * unreachable. It also covers the local JSON cache, signing in through LoginActivity, the defaults
 * JsonObject returns for missing keys, and how UrlHelper parses its parameters. send() waits until
 * the Recorder's callback field is set and checks that the request code came back unchanged.
 */
package com.zalsaro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.activity.general.LoginActivity;
import com.zalsaro.ServerTestBase;
import com.zalsaro.common.LocalJsonCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NetworkTest extends ServerTestBase {

    /** Records which callback a request reached. */
    static class Recorder implements HttpHelper.HttpListener {
        /**
         * Names the callback that fired; it stays null until one does, which is what send() waits
         * on.
         */
        String callback;
        JsonObject json;
        int code;
        boolean tokenExpired;

        @Override
        public void onSuccess(JsonObject json, int requestCode) {
            callback = "success";
            this.json = json;
            code = requestCode;
        }

        @Override
        public boolean onError(JsonObject json, int requestCode, boolean tokenExpired) {
            callback = "error";
            this.json = json;
            code = requestCode;
            this.tokenExpired = tokenExpired;
            return false;
        }

        @Override
        public boolean onFailure(int requestCode) {
            callback = "failure";
            code = requestCode;
            return false;
        }
    }

    private Recorder send(UrlHelper request) throws Exception {
        final Recorder recorder = new Recorder();
        // Request code 7 goes to HttpHelper and must come back in whichever callback fires.
        new HttpHelper(7, RuntimeEnvironment.getApplication()).sendRequest(request, recorder);
        waitFor(() -> recorder.callback != null);
        assertEquals(7, recorder.code);
        return recorder;
    }

    private UrlHelper login(String password) {
        // The username rides in the path's query and the password is added as a parameter; both
        // end up among the request's parameters.
        UrlHelper request = new UrlHelper("user/login?username=student");
        request.addParam("password", password);
        return request;
    }

    @Test
    public void eachAnswerReachesItsCallback() throws Exception {
        Recorder ok = send(login("secret1"));
        assertEquals("success", ok.callback);
        assertEquals("1001", ok.json.getString("user_id"));

        // A wrong password comes back as an error carrying the server's message, without the
        // token-expired flag.
        Recorder refused = send(login("wrong"));
        assertEquals("error", refused.callback);
        assertEquals("用户名或密码错误", refused.json.getString("msg"));
        assertFalse(refused.tokenExpired);

        // A token the server does not know makes any request an error with tokenExpired set.
        HSApplication.setUser("1001", "unknown-token");
        Recorder expired = send(new UrlHelper("home/feed"));
        assertEquals("error", expired.callback);
        assertTrue(expired.tokenExpired);

        // With the server stopped, the request reaches onFailure.
        server.stop();
        assertEquals("failure", send(new UrlHelper("home/feed")).callback);
    }

    @Test
    public void cachedRequestIsAnsweredFromTheCacheUntilDropped() throws Exception {
        // The second argument makes the request cacheable. After the server stops, an equal
        // request is still answered from the cache until LocalJsonCache.remove drops it.
        UrlHelper request = new UrlHelper("home/feed", 60);
        assertEquals("success", send(request).callback);
        server.stop();
        assertEquals("success", send(new UrlHelper("home/feed", 60)).callback);
        LocalJsonCache.remove(request);
        assertEquals("failure", send(request).callback);
    }

    @Test
    public void signingInThroughLoginActivityKeepsTheUser() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_name)).setText("student");
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(HSApplication::isLogin);
        assertEquals("1001", HSApplication.getUser().getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingKeysGiveEmptyValues() throws Exception {
        // Null, absent and empty values read as "", 0 or null instead of throwing, and a non-array
        // object gives an empty list.
        JsonObject json = new JsonObject("{\"color\":\"\",\"none\":null}");
        assertEquals("", json.getString("none"));
        assertEquals("", json.getString("absent"));
        assertEquals(0, json.getInt("absent"));
        assertEquals(0, json.getColor("color"));
        assertEquals(0, json.getColor("absent"));
        assertEquals(null, json.getJsonObject("absent"));
        assertTrue(json.getList().isEmpty());
    }

    @Test
    public void urlParametersComeFromThePathAndSurviveSetPath() {
        // The query string is split into parameters and percent-decoded, so a%20b becomes "a b".
        // setPath replaces only the path.
        UrlHelper request = new UrlHelper("orders/page?course_id=5&meal_id=a%20b");
        request.setPath("orders/create");
        request.addParam("skip", (String) null);
        assertEquals("5", request.getParams().get("course_id"));
        assertEquals("a b", request.getParams().get("meal_id"));
        assertEquals("orders/create", request.getPath());
        // Printing the request and parsing the result again gives the same parameter map.
        assertEquals(request.getParams(), new UrlHelper(request.toString()).getParams());
    }
}
