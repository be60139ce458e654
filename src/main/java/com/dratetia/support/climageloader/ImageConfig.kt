package com.dratetia.support.climageloader

import android.widget.ImageView

/** What to load and where to show it. */
class ImageConfig private constructor(val url: String?, val imageView: ImageView?, val cacheStrategy: CacheStrategy) {

    class Builder {
        private var url: String? = null
        private var imageView: ImageView? = null
        private var cacheStrategy = CacheStrategy.SOURCE

        fun url(url: String?) = apply { this.url = url }
        fun load(url: String?) = url(url)
        fun imageView(view: ImageView) = apply { imageView = view }
        fun into(view: ImageView) = imageView(view)
        fun cacheStrategy(strategy: CacheStrategy) = apply { cacheStrategy = strategy }
        fun diskCacheStrategy(strategy: CacheStrategy) = cacheStrategy(strategy)
        fun build() = ImageConfig(url, imageView, cacheStrategy)
    }
}
