/*
 * Stores and reads the user's id, profile fields and access token in one private SharedPreferences
 * file. The getters accept a null context and fall back to defaults: "-1" means no user id, and an
 * empty string means a profile field is missing.
 */
package cn.branonex.user.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object UserInfoPrefs {
    private var prefsFileName = "base_userinfo"
    @JvmField
    var userIdKey = "user_id"
    @JvmField
    var nickNameKey = "nick_name"
    @JvmField
    var phoneKey = "phone"
    @JvmField
    var avatarKey = "avatar"
    @JvmField
    val prePhoneKey = "pre_phone"
    private var acTokenKey = "ac_token"
    private val defaultNickKey = "defaultNick"
    private val isNewUserKey = "is_new_user"

    @JvmStatic
    fun saveUserInfo(context: Context, uid: String, nickName: String?, avatar: String?, phone: String?) {
        // Rejects an empty id and the "-1" sentinel, because getUserId and isLoggedIn treat "-1"
        // as logged out.
        if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, "-1")) {
            throw IllegalArgumentException("uid is illegal")
        }
        val editor: SharedPreferences.Editor = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit()
        editor.putString(userIdKey, uid)
        // Empty optional fields are skipped rather than cleared, so a nickname, avatar or phone
        // saved earlier stays in place.
        if (!TextUtils.isEmpty(nickName)) {
            editor.putString(nickNameKey, nickName)
        }
        if (!TextUtils.isEmpty(avatar)) {
            editor.putString(avatarKey, avatar)
        }
        if (!TextUtils.isEmpty(phone)) {
            editor.putString(phoneKey, phone)
        }
        // apply updates the in-memory preferences at once and writes them to disk asynchronously,
        // so reads in the same process see the new values immediately.
        editor.apply()
    }

    @JvmStatic
    fun getUserId(context: Context?): String {
        return context?.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)?.getString(userIdKey, "-1") ?: "-1"
    }

    @JvmStatic
    fun getPhone(context: Context?): String {
        return context?.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)?.getString(phoneKey, "") ?: ""
    }

    @JvmStatic
    fun getNickName(context: Context?): String {
        return context?.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)?.getString(nickNameKey, "") ?: ""
    }

    @JvmStatic
    fun getAvatar(context: Context?): String {
        return context?.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)?.getString(avatarKey, "") ?: ""
    }

    @JvmStatic
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun isLoggedIn(context: Context?): Boolean {
        val uid = context?.let { getPrefs(it) }?.getString(userIdKey, null)
        // A null context or a missing id gives null, so this returns false; a stored id of "42"
        // returns true.
        return !TextUtils.isEmpty(uid) && uid != "-1"
    }

    @JvmStatic
    fun getAccessToken(context: Context?): String? {
        return context?.let { getPrefs(it) }?.getString(acTokenKey, null)
    }

    /**
     * Stores the login's access token (also read as AuthRecord's auth token).
     */
    @JvmStatic
    fun saveAccessToken(context: Context, token: String?) {
        // Passing a null token removes the key, because putString with null behaves like remove.
        getPrefs(context).edit().putString(acTokenKey, token).apply()
    }

}
