package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.branonex.adstatistic.event.EventDispatcher;

import com.dratetia.clshare.api.CLShare;
import com.dratetia.clshare.api.CLShareListener;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.cldata.auth.AuthRecord;
import com.dratetia.support.clutils.utils.NetworkUtils;

import org.cocos2dx.javascript.api.ApiPassportCom;
import org.cocos2dx.javascript.model.UserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//微信登录
public class LoginHelper {

    /**
     * Runs the third-party auth, then trades its "code" for a user on the server. On success the
     * callback gets "dratetia_auth=" plus the stored token. Cancel, auth error, a missing code,
     * request failure and a refused login all call fail().
     */
    static public  void wechatRegister(final Activity activity,@NonNull final CallBack callBack) {

        CLShare.getIns().doAuth(activity, CLShare.PLATFORM_WEIXIN, new CLShareListener() {
            @Override
            public void onComplete(@Nullable Bundle bundle) {
                //跟后台换code
                if (bundle == null || bundle.get("code") == null) {
                    callBack.fail();
                    return;
                }
                String auth_code = bundle.get("code").toString();
                ApiPassportCom api = CLData.getService(ApiPassportCom.class);
                api.doLoginThird(auth_code, "20007").enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        // Responses that arrive after the activity is gone are dropped, so neither
                        // callback runs.
                        if(NetworkUtils.isActivityInvalid(activity)){
                            return;
                        }
                        // A null body, or a code other than 1, calls fail. For a code other than 1,
                        // the server message is shown too.
                        if (response.body() == null) {
                            callBack.fail();
                        } else {
                            if (response.body().getCode() == 1) {
                                AuthRecord ar = new AuthRecord(activity);
                                // Anything thrown while saving the token and uid or sending the event is
                                // swallowed, so success still fires.
                                try {
                                    cn.branonex.user.prefs.UserInfoPrefs.saveAccessToken(activity, response.body().getData().getToken());
                                    cn.branonex.user.prefs.UserInfoPrefs.saveUserInfo(activity,response.body().getData().getUid(), null,null,null);

                                    if (TextUtils.equals(response.body().getData().getNew_user(), "1")) {
                                        EventDispatcher.INSTANCE.submit("10");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The token is read here, after the uid has been saved.
                                callBack.success("dratetia_auth="+ar.getAuthToken());
                            } else {
                                Toast.makeText(activity, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                callBack.fail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserModel> call, Throwable t) {
                        if(NetworkUtils.isActivityInvalid(activity)){
                            return;
                        }
                        callBack.fail();

                    }
                });

            }

            @Override
            public void onCancel() {

                callBack.fail();

            }

            @Override
            public void onError(int code, String message) {

                callBack.fail();

            }
        });


    }

    public interface CallBack {

        void success(String auth);


        void fail();
    }


}
