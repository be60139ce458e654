/*
 * Uses Fresco's main disk cache as the only store. getCachedFile downloads a missing image with
 * its own OkHttp client and inserts it under the key Fresco's pipeline uses, so images fetched
 * here and images loaded by Fresco views are found either way. displayImage hands a
 * SimpleDraweeView to Fresco. For other views it decodes the cached file on AdExecutor and posts
 * the bitmap to the main thread. Every entry point calls init first, so callers never have to set
 * Fresco up themselves.
 */
package com.dratetia.support.climageloader

import android.content.Context
import android.graphics.BitmapFactory
import com.dratetia.support.ad.utils.AdExecutor
import com.dratetia.support.ad.utils.AdUtils
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.imagepipeline.request.ImageRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Images by URL, kept in Fresco's disk cache (fetched into it on first use); image views show them
 * from there, Fresco's own views through its pipeline.
 */
object ImageLoader {
    /**
     * Used only for the blocking downloads in getCachedFile, and created on the first one.
     */
    private val client by lazy { OkHttpClient() }

    /** Sets Fresco up once (without its native code). */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        // Synchronized so that first calls on two threads cannot initialize Fresco twice.
        if (!Fresco.hasBeenInitialized()) {
            val app = context.applicationContext
            val config = ImagePipelineConfig.newBuilder(app).experiment().setNativeCodeDisabled(true)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build()
            Fresco.initialize(app, config, null, false)
        }
    }

    /**
     * The image's file in Fresco's disk cache, fetched there first when it is missing; null when it
     * can't be had. Blocks: call it off the main thread.
     */
    @JvmStatic
    fun getCachedFile(context: Context, config: ImageConfig): File? {
        val url = config.url ?: return null
        init(context)
        val request = ImageRequest.fromUri(url) ?: return null
        val key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null)
        val cache = Fresco.getImagePipelineFactory().mainFileCache
        // With NONE a missing image is not downloaded, so only a file that is already cached is
        // returned.
        if (!cache.hasKey(key) && config.cacheStrategy != CacheStrategy.NONE) {
            try {
                // A non-success status returns null from getCachedFile itself; use closes the
                // response either way.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return null
                    val bytes = response.body()!!.bytes()
                    cache.insert(key) { it.write(bytes) }
                }
            } catch (e: Exception) {
                // Another load may have put the same image in at the same time: its file is used.
            }
        }
        // Null when the key is still missing or the cache gives back a resource that is not
        // file-backed.
        return (cache.getResource(key) as? FileBinaryResource)?.file
    }

    /** Shows the image in the config's view. */
    @JvmStatic
    fun displayImage(context: Context, config: ImageConfig) {
        val view = config.imageView ?: return
        if (config.placeholder != 0) view.setImageResource(config.placeholder)
        init(context)
        if (view is SimpleDraweeView) {
            view.setImageURI(config.url)
            return
        }
        // If the download or the decoding fails, the placeholder simply stays.
        AdExecutor.execute {
            val bitmap = getCachedFile(context, config)?.let { BitmapFactory.decodeFile(it.path) }
            if (bitmap != null) AdUtils.mainHandler().post { view.setImageBitmap(bitmap) }
        }
    }

    @JvmStatic
    fun load(context: Context, config: ImageConfig) = displayImage(context, config)
}
