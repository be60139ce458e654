/*
 * Maps integer ad style codes to fresh, mutable lists of AdTemplate providers, with a fixed order
 * for each code. getProviders lets each provider use its default width. getProvidersWithWidth
 * passes the caller's pixel width to every provider it builds and handles only codes 10000 to
 * 10002. New instances are created on each call, so no list or provider is shared between callers.
 */
package com.dratetia.support.ad.business.factory

import android.util.Log
import com.dratetia.support.ad.AdConfigHolder
import com.dratetia.support.ad.business.factory.provider.banner.FullscreenProvider
import com.dratetia.support.ad.business.factory.provider.banner.NativeProvider
import com.dratetia.support.ad.business.factory.provider.banner.NewsProvider
import com.dratetia.support.ad.business.factory.provider.banner.SplashProvider
import com.dratetia.support.ad.business.bigimage.BaiduBigImageProvider
import com.dratetia.support.ad.business.bigimage.BaiduProvider
import com.dratetia.support.ad.business.bigimage.BigImageAdBinder
import com.dratetia.support.ad.business.bigimage.CLAdProvider
import com.dratetia.support.ad.business.bigimage.CladBigImageProvider
import com.dratetia.support.ad.business.bigimage.ClBigImageProvider
import com.dratetia.support.ad.business.bigimage.GdtBigImageProvider
import com.dratetia.support.ad.business.bigimage.GdtProvider
import com.dratetia.support.ad.business.bigimage.PangolinBigImageProvider
import com.dratetia.support.ad.business.bigimage.PangolinGameDialogProvider
import com.dratetia.support.ad.business.bigimage.PangolinProvider
import com.dratetia.support.ad.view.template.AdTemplate
import com.dratetia.support.ad.view.template.TransparentImageTemplate
import kotlin.jvm.JvmStatic

object ProviderFactory {

    // Returns the providers for the given ad style type; unknown types give an empty list
    @JvmStatic
    fun getProviders(type: Int): MutableList<AdTemplate> {
        val list = mutableListOf<AdTemplate>()
        when (type) {
            // Codes 10001 and 10000 each build one provider per ad source, in the order Baidu,
            // Gdt, Pangolin, CL.
            10001 -> {
                list.add(BaiduProvider())
                list.add(GdtProvider())
                list.add(PangolinProvider())
                list.add(CLAdProvider())
            }
            10000 -> {
                list.add(BaiduBigImageProvider())
                list.add(GdtBigImageProvider())
                list.add(PangolinGameDialogProvider())
                list.add(ClBigImageProvider())
            }
            10002 -> {
                list.add(CladBigImageProvider())
                list.add(PangolinBigImageProvider())
                list.add(BigImageAdBinder())
            }
            10003 -> {
                list.add(SplashProvider())
                list.add(NativeProvider())
                list.add(FullscreenProvider())
                list.add(NewsProvider())
                // Code 10003 adds a TransparentImageTemplate as wide as the display and a third as
                // tall, truncated, so a 1080px display gives 1080x356.
                val width = AdConfigHolder.AdSdkHolder
                    .getConfig()
                    .getApplication()
                    .getResources()
                    .getDisplayMetrics()
                    .widthPixels
                val height = (AdConfigHolder.AdSdkHolder
                    .getConfig()
                    .getApplication()
                    .getResources()
                    .getDisplayMetrics()
                    .widthPixels * 0.33f).toInt()
                // The banner providers are added first, so the transparent image template is
                // always last in the list.
                list.add(TransparentImageTemplate(width, height))
            }
        }
        return list
    }

    /**
     * Builds the 10000 and 10001 sets with a caller-chosen width; here code 10002 yields the same
     * four providers as 10001.
     */
    @JvmStatic
    fun getProvidersWithWidth(type: Int, width: Int): MutableList<AdTemplate> {
        val list = mutableListOf<AdTemplate>()
        when (type) {
            10000 -> {
                list.add(BaiduBigImageProvider(width))
                list.add(GdtBigImageProvider(width))
                list.add(PangolinGameDialogProvider(width))
                list.add(ClBigImageProvider(width))
            }
            10001 -> {
                list.add(BaiduProvider(width))
                list.add(GdtProvider(width))
                list.add(PangolinProvider(width))
                list.add(CLAdProvider(width))
            }
            10002 -> {
                list.add(BaiduProvider(width))
                list.add(GdtProvider(width))
                list.add(PangolinProvider(width))
                list.add(CLAdProvider(width))
            }
            else -> {
                // Any other code is logged with an empty tag, and an empty list is returned.
                Log.e("", "仅支持DIALOG/BIGIMG样式设置宽度，其他样式请调用getTypeProviers(type: Int)")
            }
        }
        return list
    }
}
