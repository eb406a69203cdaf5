/*
 * Id part of an item: the video id and its kind.
 */
package com.dalravik.englishwords.data

data class YoutubeVideoItemId(
    val videoId: String,
    val kind: String
)
