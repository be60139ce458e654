/*
 * Retrofit multipart upload of one photo with an integer type part, using the photo_upload dynamic
 * host key on its HOST annotation.
 */
package com.dratetia.module.feedback.api;

import com.dratetia.module.feedback.model.PhotoUploadResult;
import com.dratetia.support.cldata.HOST;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 图片上传接口
 */
@HOST(
        dynamicHostKey = "photo_upload",
        preUrl = "https://upload.photos.example/",
        releaseUrl = "https://upload.photos.example/",
        testUrl = "https://upload.photos.example/"
)
public interface PhotoUploadApi {

    /**
     * The quote in the part name adds filename temp.jpg to the Content-Disposition header, so the
     * body arrives as a file upload.
     */
    @Multipart
    @POST("upload3.php")
    Call<PhotoUploadResult> uploadPhoto(@Part("type") int type, @Part("temp\"; filename=\"temp.jpg") RequestBody photo);
}
