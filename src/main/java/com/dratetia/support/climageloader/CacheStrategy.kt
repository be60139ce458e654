package com.dratetia.support.climageloader

/** Which form of an image the disk cache keeps; Fresco's disk cache keeps the source file. */
enum class CacheStrategy { SOURCE, NONE }
