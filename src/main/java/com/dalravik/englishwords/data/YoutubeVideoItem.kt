/*
 * One result item, pairing its id part with its snippet.
 */
package com.dalravik.englishwords.data

data class YoutubeVideoItem(
    val id: YoutubeVideoItemId,
    val snippet: YoutubeVideoItemSnippet
)
