package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dratetia.clshare.api.CLShare;
import com.google.gson.JsonObject;

import cn.branonex.user.prefs.UserInfoPrefs;

import org.cocos2dx.javascript.web.ApiHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    /**
     * One entry per finished login, in call order: index 0 is the successful login and indexes 1
     * to 6 are the failures.
     */
    private final List<String> answers = new ArrayList<>();

    private void login(Activity activity, int errCode, String code) throws Exception {
        // The size before the call lets the wait loop stop as soon as this login has added its
        // answer.
        int before = answers.size();
        LoginHelper.wechatRegister(activity, new LoginHelper.CallBack() {
            public void success(String auth) {
                answers.add(auth);
            }

            public void fail() {
                answers.add("fail");
            }
        });
        CLShare.getIns().onAuthResult(errCode, code);
        // Waits at most 100 rounds of 50 ms, about 5 s, idling the main looper each round so that
        // callbacks posted there from the network thread can run.
        for (int i = 0; i < 100 && answers.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void messengerCodeLogsInThroughThePassport() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(activity, 0, "auth-code-alice");
        String token = UserInfoPrefs.getAccessToken(app);
        assertNotNull(token);
        // The success callback receives the stored access token as a dratetia_auth=token pair.
        assertEquals("dratetia_auth=" + token, answers.get(0));
        assertEquals("1001", UserInfoPrefs.getUserId(app));

        // Two nonzero error codes, each without a code, must fail.
        login(activity, -2, null);
        login(activity, -1, null);
        // An auth result without a code, and a code that the server refuses (its code 0), fail too.
        login(activity, 0, null);
        login(activity, 0, "");
        JsonObject hosts = new JsonObject();
        hosts.addProperty("passport", "https://unknown.invalid/");
        // The .invalid top-level domain is reserved and never resolves, so the passport request
        // fails before any answer.
        ApiHelper.setUrls(hosts);
        try {
            login(activity, 0, "auth-code-bob");
            // A server error status (no body).
            hosts.addProperty("passport", "https://passport.service.example/gone/");
            ApiHelper.setUrls(hosts);
            login(activity, 0, "auth-code-bob");
        } finally {
            hosts.addProperty("passport", "https://passport.service.example/");
            ApiHelper.setUrls(hosts);
        }
        // The six failures in order: the two error codes, the missing code, the empty code, the
        // unreachable host and the error status.
        assertEquals("[fail, fail, fail, fail, fail, fail]", answers.subList(1, 7).toString());
    }
}
