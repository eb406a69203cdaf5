/*
 * Carries one thumbnail's URL, which may be null, so readers must handle a missing address.
 */
package com.dalravik.englishwords.data

data class YoutubeVideoItemThumbHigh (
    val url: String?
)
