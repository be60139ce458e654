/*
 * Declares the Retrofit calls for message ads, supplier ad slots and screen reports, all relative
 * to the hosts named in the @HOST annotation. Each call sends the caller's User-Agent header plus
 * a map of common parameters. getMessages and postScreen return the raw body as a String, while
 * getSupplierMessages is converted to JsonAdInfo.
 */
package com.dratetia.support.ad.api

import com.dratetia.support.ad.model.JsonAdInfo
import com.dratetia.support.cldata.HOST
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 广告 API
 */
@HOST(signMethod = 3,
        releaseUrl = "https://msg.adhost.example/",
        testUrl = "http://msg-test.adhost.example/",
        dynamicHostKey = "advert")
/**
 * postScreen is form-encoded, and Retrofit leaves out any of its nullable fields passed as null,
 * so zoneIds, sdkExt and imageURL may be absent from the body.
 */
interface AdApi {

    /**
     * 获取消息广告
     */
    @GET("msg/get_msg")
    fun getMessages(@Header("User-Agent") ua: String,
                    @QueryMap params: Map<String, String>): Call<String>

    /**
     * 获取广告 SDK 位置
     */
    @GET("msg/supplier/msgs")
    fun getSupplierMessages(@Header("User-Agent") ua: String,
                            @QueryMap common: Map<String, String>,
                            @Query("zoneIds") zoneIds: String,
                            @Query("preloadedKeys") preloadedKeys: String): Call<JsonAdInfo>

    /**
     * 上报广告数据
     * @param ua         User-Agent
     * @param params     公共参数
     * @param imageUrl   广告图片链接
     */
    @POST("adapi/screen")
    @FormUrlEncoded
    fun postScreen(@Header("User-Agent") ua: String,
                   @FieldMap params: Map<String, String>,
                   @Field("zoneIds") zoneIds: String?,
                   @Field("sdkExt") sdkExt: String?,
                   @Field("imageURL") imageUrl: String?): Call<String>
}
