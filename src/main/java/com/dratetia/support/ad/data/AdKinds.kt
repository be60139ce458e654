/*
 * Enumerations that classify an ad's display, image layout, click target and whether it is an ad.
 */
package com.dratetia.support.ad.data

/** How an ad is shown. */
enum class ShowType { SplashVideo, OfflineWeb, Mixed, Video, Text, Image }

/** How the images of an ad are laid out (server codes "2", "1", "3"). */
enum class ImageDisplayType { SingleImage, ThreeImage, TransparentImage, Unspecified }

/** What a click opens. */
enum class OpenType { GDTApk, Download, Url }

/** Whether the item is an ad (filtered by the filter policy) or not. */
sealed class AdType {
    /**
     * Singletons, so checks use is or identity.
     */
    object NonAd : AdType()
    object Ad : AdType()
}
