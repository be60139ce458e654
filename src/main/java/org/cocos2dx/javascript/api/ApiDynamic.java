/*
 * The @Url argument replaces the base URL, so the full post-check address comes from the caller
 * and the body is posted as given.
 */
package org.cocos2dx.javascript.api;

import com.dratetia.support.cldata.HOST;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Requests to a URL that the page gives (the open API's post-check). */
@HOST(releaseUrl = "https://open.branonex.cn/")
public interface ApiDynamic {
    @POST
    Call<String> openApiPostCheckUrl(@Url String url, @Body RequestBody body);
}
