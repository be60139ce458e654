package cn.branonex.user.prefs;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesAndReadsTheUser() {
        assertFalse(UserInfoPrefs.isLoggedIn(context));
        UserInfoPrefs.saveUserInfo(context, "42", "nick", null, "13800000000");
        UserInfoPrefs.saveUserInfo(context, "42", null, null, null);
        assertTrue(UserInfoPrefs.isLoggedIn(context));
        assertEquals("42", UserInfoPrefs.getUserId(context));
        assertEquals("nick", UserInfoPrefs.getNickName(context));
        assertEquals("13800000000", UserInfoPrefs.getPhone(context));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesTheLoggedOutUid() {
        UserInfoPrefs.saveUserInfo(context, "-1", null, null, null);
    }
}
