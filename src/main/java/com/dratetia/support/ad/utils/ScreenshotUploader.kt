/*
 * Captures a view as a bitmap and writes it as a JPEG into the app cache directory on a pool
 * thread. The saved file waits in the shared screenshotFile field until upload is called. Upload
 * sends the file, and a success reply with code 0 carries a temp value that reportAd posts along
 * with the user agent and ad params. A save must finish before upload for anything to be sent, and
 * taking the field clears it, so each saved file is uploaded at most once.
 */
package com.dratetia.support.ad.utils

import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log
import android.view.View
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.api.AdApi
import com.dratetia.support.ad.api.CLAdUpLoadApi
import com.dratetia.support.ad.model.AdUploadResponse
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.NetworkUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 缓存开屏视图，供上传时使用
 */
object ScreenshotUploader {

    /**
     * Set from a pool thread after a save and taken by uploadScreenshot; null until a save
     * completes and again once uploaded, so an upload without a save sends nothing.
     */
    private var screenshotFile: File? = null

    /**
     * 保存视图截图
     */
    fun saveViewScreenshot(view: View, quality: Int?) {
        // When the network is reported unavailable, nothing is captured and screenshotFile keeps
        // its previous value.
        if (NetworkUtils.isUnavailable(view.context)) {
            return
        }

        if (quality == null) return
        // A null quality or one below 1, such as 0, skips the capture; other values go straight to
        // JPEG compression as its quality argument.
        if (quality >= 1) {
            captureView(view)?.let { shot ->
                AsyncTask.THREAD_POOL_EXECUTOR.execute {
                    // The view is drawn on the calling thread, but compression and the file write
                    // run on the pool; the field is assigned only after the write returns, so it
                    // is null on an IOException.
                    screenshotFile = saveBitmap(shot, quality)
                }
            }
        }
    }

    fun upload(adId: String?, adPositionId: String?) {
        uploadScreenshot(adId, adPositionId)
    }

    /**
     * 上传截图
     */
    private fun uploadScreenshot(adId: String?, adPositionId: String?) {
        val file = this.screenshotFile ?: return
        // Clearing the field before the request starts means a second upload call sends nothing,
        // even if this request fails.
        screenshotFile = null
        val api = CLData.create(CLAdUpLoadApi::class.java)
        val call = api.upload3(5, RequestBody.create(MediaType.parse("multipart/form-data"), file))
        call.enqueue(object : Callback<AdUploadResponse> {
            override fun onResponse(call: Call<AdUploadResponse>, response: Response<AdUploadResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // The report runs only for a successful HTTP response whose body has code
                        // 0 and non-null data, and data's temp is passed on as the image URL.
                        if (it.code == 0 && it.data != null) {
                            reportAd(adId, adPositionId, it.data!!.temp)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<AdUploadResponse>, t: Throwable) {
            }
        })
    }

    /**
     * 上报广告
     */
    private fun reportAd(adId: String?, adPositionId: String?, imageUrl: String?) {
        if (imageUrl.isNullOrBlank()) {
            return
        }
        val adApi = CLData.create(AdApi::class.java)
        val userAgent = AndroidUtils.getSystemUserAgent(AdConfigHolder.config.application)
        adApi.postScreen(userAgent, AdParams.buildParams(), adId, adPositionId, imageUrl)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    Log.e("", "uploadUrlSuccess")
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                }
            })
    }

    private fun saveBitmap(bitmap: Bitmap?, quality: Int): File? {
        val pathFile = CacheDirUtils.getCacheDir(AdConfigHolder.config.application)
        // The file name is fixed, so each save overwrites the previous screenshot.
        val jpegFile = File(pathFile, "splash_temp.jpg")
        try {
            FileOutputStream(jpegFile).use { fout ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, fout)
                fout.flush()
            }
            return jpegFile
        } catch (e: IOException) {
        }
        return null
    }

    private fun captureView(view: View): Bitmap? {
        return ViewBitmapUtils.getBitmapFromView(view)
    }

    fun checkScreenshotFile() {
        val file = this.screenshotFile
    }

}
