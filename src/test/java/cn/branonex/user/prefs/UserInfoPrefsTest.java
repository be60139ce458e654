/*
 * Checks the user preferences on a fresh Robolectric application. It covers saving and reading the
 * user, a later save whose null fields keep the stored ones, the token also read through
 * AuthRecord, and the refusal of uid -1.
 */
package cn.branonex.user.prefs;

import android.content.Context;

import com.dratetia.support.cldata.auth.AuthRecord;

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
        // The second save passes only the uid; the asserts below show that its nulls leave the
        // nick and phone saved before.
        UserInfoPrefs.saveUserInfo(context, "42", null, null, null);
        assertTrue(UserInfoPrefs.isLoggedIn(context));
        assertEquals("42", UserInfoPrefs.getUserId(context));
        assertEquals("nick", UserInfoPrefs.getNickName(context));
        assertEquals("13800000000", UserInfoPrefs.getPhone(context));
        UserInfoPrefs.saveAccessToken(context, "t0k");
        assertEquals("t0k", UserInfoPrefs.getAccessToken(context));
        // AuthRecord reads the same token, so both ways of reading agree.
        assertEquals("t0k", new AuthRecord(context).getAuthToken());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesTheLoggedOutUid() {
        UserInfoPrefs.saveUserInfo(context, "-1", null, null, null);
    }
}
