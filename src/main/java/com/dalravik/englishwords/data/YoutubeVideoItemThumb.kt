/*
 * Holds the thumbnail set for a video item, exposing only the high-resolution entry.
 */
package com.dalravik.englishwords.data

data class YoutubeVideoItemThumb (
    val high: YoutubeVideoItemThumbHigh
)
