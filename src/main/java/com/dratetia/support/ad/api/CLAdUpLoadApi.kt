/*
 * Declares a Retrofit multipart upload of one image with an integer type field, answered by an
 * AdUploadResponse.
 */
package com.dratetia.support.ad.api

import com.dratetia.support.ad.model.AdUploadResponse
import com.dratetia.support.cldata.HOST
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The ad SDK's file upload (the splash screenshot). */
@HOST(releaseUrl = "https://upload.photos.example/", testUrl = "https://upload.photos.example/")
interface CLAdUpLoadApi {
    /**
     * The part name carries a filename, so the body goes out as a file part named temp.jpg.
     */
    @Multipart
    @POST("upload3.php")
    fun upload3(@Part("type") type: Int, @Part("temp\"; filename=\"temp.jpg") body: RequestBody): Call<AdUploadResponse>
}
