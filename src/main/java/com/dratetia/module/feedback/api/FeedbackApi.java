/*
 * Retrofit service for the feedback backend. It fetches categories, submits a form-encoded report,
 * pages through past reports and checks for unread feedback. The base URL for each environment
 * comes from the HOST annotation, and the category list is cached per CacheStrategy with a
 * validity of one day. Callers execute or enqueue the returned Call objects themselves.
 */
package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.FeedbackListResponse;
import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.SubmitResult;
import com.dratetia.module.feedback.model.ReadStatusResult;
import com.dratetia.support.cldata.HOST;
import com.dratetia.support.cldata.cache.CacheStrategy;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@HOST(
        preUrl = "https://promotion.feedback.example/",
        releaseUrl = "https://promotion.feedback.example/",
        testUrl = "http://promotion-test.feedback.example/",
        signMethod = 1
)
public interface FeedbackApi {

    /**
     * 获取反馈类型
     */
    @CacheStrategy(value = 2, validityTime = 1, timeUnit = TimeUnit.DAYS)
    @GET("feedBack/getCategories")
    Call<ApiResponse<FeedbackTypeModel>> getCategories();

    /**
     * 提交反馈
     */
    @FormUrlEncoded
    @POST("feedBack/submit")
    Call<SubmitResult> submitFeedback(
            @Field("carNumber") String carNumber,
            @Field("category") String categoryId,
            @Field("subCategory") String subCategoryId,
            @Field("subCategory3") String subCategoryId3,
            @Field("content") String content,
            @Field("contactInfo") String contactInfo,
            @Field("imageUrl") String imageUrl,
            @Field("extraInfo") String extraInfo
    );

    /**
     * 获取反馈记录列表
     */
    @GET("feedBack/getList")
    Call<FeedbackListResponse> getFeedbackList(
            @Query("currentPage") String currentPage,
            @Query("pageSize") String pageSize
    );

    /**
     * 是否有未读反馈
     */
    @GET("feedBack/isReadCheck")
    Call<ReadStatusResult> checkReadStatus();
}
