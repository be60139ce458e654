/*
 * One GET to dns/hosts, resolved against the release or test base, returns the raw JSON for the
 * caller to parse.
 */
package org.cocos2dx.javascript.api;

import com.dratetia.support.cldata.HOST;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

/** The custom DNS host list: {"data":[{"host":..,"sslstrip":0|1,"ips":[..]}]}. */
@HOST(releaseUrl = "https://mixture.browser.example/", testUrl = "https://mixture.browser.example/test/")
public interface ApiMixtureChelunCom {
    @GET("dns/hosts")
    Call<JsonObject> getHost();
}
