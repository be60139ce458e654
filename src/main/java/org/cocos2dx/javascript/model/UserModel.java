/*
 * A reply shape separate from JsonGlobalResult, with success on code 1 rather than 0. Its nested
 * UserData holds the uid, the token and the new_user flag, which is a string rather than a
 * boolean.
 */
package org.cocos2dx.javascript.model;

/** The passport login's reply: code 1 is success; data holds the user and the login token. */
public class UserModel {
    private int code;
    private String msg;
    private UserData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserData getData() {
        return data;
    }

    public static class UserData {
        private String uid;
        private String new_user;
        private String token;

        public String getUid() {
            return uid;
        }

        public String getNew_user() {
            return new_user;
        }

        public String getToken() {
            return token;
        }
    }
}
