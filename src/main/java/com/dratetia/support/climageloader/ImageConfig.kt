/*
 * An immutable request for ImageLoader, made through Builder. The paired setter names (url and
 * load, imageView and into, cacheStrategy and diskCacheStrategy) set the same fields, so either
 * naming gives the same config.
 */
package com.dratetia.support.climageloader

import android.widget.ImageView

/** What to load and where to show it. */
class ImageConfig private constructor(val url: String?, val imageView: ImageView?, val cacheStrategy: CacheStrategy,
                                      val placeholder: Int = 0) {

    /**
     * Defaults: no URL, no view, SOURCE caching, and placeholder 0, which ImageLoader reads as no
     * placeholder.
     */
    class Builder {
        private var url: String? = null
        private var imageView: ImageView? = null
        private var cacheStrategy = CacheStrategy.SOURCE
        private var placeholder = 0

        fun url(url: String?) = apply { this.url = url }
        fun load(url: String?) = url(url)
        fun imageView(view: ImageView) = apply { imageView = view }
        fun into(view: ImageView) = imageView(view)
        fun cacheStrategy(strategy: CacheStrategy) = apply { cacheStrategy = strategy }
        fun diskCacheStrategy(strategy: CacheStrategy) = cacheStrategy(strategy)
        /** Shown until the image is there (a drawable resource). */
        fun placeholder(drawable: Int) = apply { placeholder = drawable }
        /**
         * A null URL or view is accepted here; ImageLoader then returns null or does nothing.
         */
        fun build() = ImageConfig(url, imageView, cacheStrategy, placeholder)
    }
}
