/*
 * Holds the items array parsed from a YouTube API response.
 */
package com.dalravik.englishwords.data

data class YoutubeResponse(
    val items: ArrayList<YoutubeVideoItem>
)
