/*
 * Sends the auth code and login type as form-encoded fields to login/third and parses the reply
 * into a UserModel; the type travels as text, e.g. "20007".
 */
package org.cocos2dx.javascript.api;

import com.dratetia.support.cldata.HOST;

import org.cocos2dx.javascript.model.UserModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The passport server: login with a third party's auth code (type 20007: the messenger). */
@HOST(dynamicHostKey = "passport",
        releaseUrl = "https://passport.service.example/",
        testUrl = "https://passport.service.example/test/")
public interface ApiPassportCom {
    @FormUrlEncoded
    @POST("login/third")
    Call<UserModel> doLoginThird(@Field("code") String code, @Field("type") String type);
}
