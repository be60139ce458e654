/*
 * Turns a server AdItem into display-ready AdData and acts as one AdLoader in the chain. A status
 * 0 item becomes a CLAdData. Its show type comes first from a preloaded resource, then from a
 * video URL, then from the type string. A status 1 item yields a DefaultAdInfo, and any other
 * status yields null. For image, mixed and video ads, the item is accepted only when its images
 * already sit in the ImageLoader source cache, which the private helpers check. A cache miss there
 * rejects the whole item.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.model.AdItem
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig

/**
 * Ad 解析
 */

class AdInfoParser : AdLoader {
    override fun load(id: String, adInfo: AdItem): AdData? {
        return if (adInfo.status == 0) {
            val showUrls = mutableListOf<String>()
            // The elvis falls back to the single showURL only when supplierAdvert or its showUrls
            // is null, because addAll returns a non-null Boolean; an empty showUrls list leaves
            // showUrls empty.
            adInfo.supplierAdvert?.showUrls?.let { showUrls.addAll(it) } ?: adInfo.showURL?.let {
                showUrls.add(it)
            }
            val clickUrls = mutableListOf<String>()
            adInfo.supplierAdvert?.clickUrls?.let { clickUrls.addAll(it) }
            // A preloaded resource with a non-blank path turns this into a resource-based ad and
            // takes priority for showType.
            val resource = ResourceManager.findByKey(adInfo.key)
            val resPath = resource?.path
            val resFileType = ResourceManager.findByKey(adInfo.key)?.fileType
            // Order of precedence: preloaded resource, then video URL, then the type string.
            val showType = when {
                // A non-blank resource path wins even over a video URL, and the resource file type
                // then picks splash video, offline web or mixed.
                !resPath.isNullOrBlank() -> when (resFileType) {
                    FileType.Type1 -> ShowType.SplashVideo
                    FileType.Type3 -> ShowType.OfflineWeb
                    else -> ShowType.Mixed
                }
                !adInfo.videoURL.isNullOrBlank() -> ShowType.Video
                adInfo.type == "textlink" -> ShowType.Text
                adInfo.type == "img" -> ShowType.Image
                else -> ShowType.Mixed
            }
            // Maps the supplier's string code: "2" gives single, "1" three, "3" transparent, and
            // any other value or a missing supplierAdvert gives Unspecified.
            val imageDisplayType = when (adInfo.supplierAdvert?.displayType) {
                "2" -> ImageDisplayType.SingleImage
                "1" -> ImageDisplayType.ThreeImage
                "3" -> ImageDisplayType.TransparentImage
                else -> ImageDisplayType.Unspecified
            }
            var imgPath: String? = null
            var imageUrls: List<String>? = null
            // Only image, mixed and video ads are checked against the image cache; text, splash
            // video and offline web ads get no thumbnail and skip the check. A miss in a required
            // branch returns null from load itself, rejecting the whole ad.
            val thumbUrl = when (showType) {
                ShowType.Image, ShowType.Mixed, ShowType.Video -> when (imageDisplayType) {
                    ImageDisplayType.SingleImage -> {
                        //单图读缓存
                        findCachedImage(adInfo) ?: return null
                    }
                    // thumbUrl stays null here; the three cached URLs travel in images instead.
                    ImageDisplayType.ThreeImage -> {
                        //三图检查所有图都要有
                        imageUrls = getCachedImageUrls(adInfo) ?: return null
                        null
                    }
                    // Both the local file and the remote URL are kept: imagePath gets the cached
                    // file path and thumbPath the URL.
                    ImageDisplayType.TransparentImage -> {
                        //透传检查是否有本地的
                        imgPath = findCachedImagePath(adInfo) ?: return null
                        adInfo.imgURL ?: adInfo.imgUrl
                    }
                    // Accepts the ad if either the single image or the full three-image set is
                    // cached; for example, a cached imgURL with an uncached imgUrls list keeps url
                    // and leaves images null.
                    ImageDisplayType.Unspecified -> {
                        val url = findCachedImage(adInfo)
                        imageUrls = getCachedImageUrls(adInfo)
                        if (url == null && imageUrls == null) return null
                        url
                    }
                    else -> null
                }
                else -> null
            }
            val playUrl = mutableListOf<String>()
            // Play tracking URLs are collected only for video ads, so every other type passes an
            // empty list.
            if (showType == ShowType.Video) {
                adInfo.supplierAdvert?.playUrls?.let { playUrl.addAll(it) }
            }
            // A missing or non-numeric percentage, such as "abc", becomes 0.
            val reportShowPercent = adInfo.reportShowPercent?.toIntOrNull() ?: 0
            // imgType 1 marks the item as NonAd. openURLType "gdt_app" or "file" selects GDT app
            // or download handling, and any other value a plain URL. The upper-case URL fields are
            // preferred over their lower-case twins.
            CLAdData(
                adId = id,
                sdkTag = adInfo.name,
                title = adInfo.title,
                description = adInfo.text,
                thumbPath = thumbUrl,
                imagePath = imgPath,
                width = adInfo.imgWidth,
                height = adInfo.imgHeight,
                images = imageUrls,
                imageDisplay = imageDisplayType,
                imageShowPercent = reportShowPercent,
                impressionTrackUrls = showUrls,
                clickTrackUrls = clickUrls,
                playTrackUrls = playUrl,
                adTagOpen = adInfo.supplierAdvert?.macroOpenTag,
                adTagClose = adInfo.supplierAdvert?.macroCloseTag,
                userAgent = adInfo.userAgent,
                adType = if (adInfo.imgType == 1) AdType.NonAd else AdType.Ad,
                showType = showType,
                sourceMark = adInfo.sourceMark,
                logoUrl = adInfo.supplierAdvert?.adLogo,
                clickUrl = adInfo.openURL ?: adInfo.openUrl,
                resourcePath = resPath,
                webData = adInfo.jscript2,
                videoUrl = adInfo.videoURL,
                closeWaitTime = adInfo.supplierAdvert?.closeWait,
                actionDesc = adInfo.supplierAdvert?.actionDesc,
                gdtAvatar = adInfo.supplierAdvert?.avatar,
                gdtNickname = adInfo.supplierAdvert?.nickname,
                gdtIconUrl = adInfo.iconImgURL,
                gdtDplinkUrls = adInfo.supplierAdvert?.dplinkUrls,
                gdtDplinkTryUrls = adInfo.supplierAdvert?.dplinkTryUrls,
                openType = when (adInfo.openURLType) {
                    "gdt_app" -> OpenType.GDTApk
                    "file" -> OpenType.Download
                    else -> OpenType.Url
                },
                fepDeepLink = adInfo.supplierAdvert?.deepLink,
                extraTitle = adInfo.supplierAdvert?.extraTitle,
                extraLogo = adInfo.supplierAdvert?.extraLogo,
                dspId = adInfo.supplierAdvert?.dspId,
                downloadStartUrls = adInfo.supplierAdvert?.dwsUrls ?: emptyList(),
                downloadEndUrls = adInfo.supplierAdvert?.dweUrls ?: emptyList(),
                appInstalledUrls = adInfo.supplierAdvert?.instUrls ?: emptyList(),
                apkPackageName = adInfo.supplierAdvert?.packageName
            )
        } else if (adInfo.status == 1) {
            // Status 1 returns a DefaultAdInfo; any other status returns null so the chain moves
            // on to its next loader.
            DefaultAdInfo()
        } else {
            null
        }
    }

    /**
     * 当前url是否有缓存文件
     */
    private fun isImageCached(url: String): Boolean {
        // Looks up the file ImageLoader stored for this URL's original source; a null, missing or
        // non-regular file counts as not cached.
        val file = ImageLoader.getCachedFile(
            AdConfigHolder.AdSdkHolder.getConfig().getContext(), ImageConfig.Builder().url(url)
                .cacheStrategy(CacheStrategy.SOURCE).build()
        )
        return file != null && file.exists() && file.isFile
    }

    /**
     * 如果广告有缓存，返回广告url，如果没有命中缓存返回null
     */
    private fun findCachedImage(adInfo: AdItem): String? {
        // imgURL takes priority over imgUrl; if neither is set, the ad counts as uncached.
        val url = adInfo.imgURL ?: adInfo.imgUrl
        if (url != null && isImageCached(url)) {
            return url
        }
        return null
    }

    /**
     * 透传模式的
     */
    private fun findCachedImagePath(adInfo: AdItem): String? {
        val url = adInfo.imgURL ?: adInfo.imgUrl
        var path: String? = null
        if (url != null) {
            val file = ImageLoader.getCachedFile(
                AdConfigHolder.AdSdkHolder.getConfig().getContext(), ImageConfig.Builder().url(url)
                    .cacheStrategy(CacheStrategy.SOURCE).build()
            )
            if (file != null && file.exists() && file.isFile) {
                // Returns the absolute local path rather than the URL, so the transparent display
                // can render from disk.
                path = file.absolutePath
            }
        }
        return path
    }

    /**
     * 三图
     */
    private fun getCachedImageUrls(adInfo: AdItem): List<String>? {
        // All-or-nothing: a missing list, an empty list or any uncached URL yields null; for
        // example, three URLs with the second uncached return null at the second.
        val urls = adInfo.supplierAdvert?.imgUrls
        if (!urls.isNullOrEmpty()) {
            for (url in urls) {
                if (!isImageCached(url)) {
                    return null
                }
            }
            return urls
        }
        return null
    }
}
