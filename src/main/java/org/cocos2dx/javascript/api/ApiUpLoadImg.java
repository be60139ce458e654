/*
 * Posts a multipart form to upload3.php with an int type part and one file part.
 */
package org.cocos2dx.javascript.api;

import com.dratetia.support.cldata.HOST;

import org.cocos2dx.javascript.model.ImageUploadResultModel;
import org.cocos2dx.javascript.model.JsonGlobalResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The image upload: a type and the JPEG file; the reply's temp is the file's path on the picture host. */
@HOST(dynamicHostKey = "photo_upload",
        releaseUrl = "https://upload.photos.example/",
        testUrl = "https://upload.photos.example/")
public interface ApiUpLoadImg {
    /**
     * Retrofit places the part name inside name="..." of the Content-Disposition header, so the
     * embedded quotes give name="temp"; filename="temp.jpg" and the server sees a file upload.
     */
    @Multipart
    @POST("upload3.php")
    Call<JsonGlobalResult<ImageUploadResultModel>> upload3(@Part("type") int type,
                                                           @Part("temp\"; filename=\"temp.jpg") RequestBody file);
}
