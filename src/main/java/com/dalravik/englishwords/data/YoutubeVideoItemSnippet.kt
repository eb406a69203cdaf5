/*
 * Text fields and thumbnails carried in an item's snippet block.
 */
package com.dalravik.englishwords.data

data class YoutubeVideoItemSnippet(
    val title: String,
    val description: String,
    val thumbnails: YoutubeVideoItemThumb
)
