/*
 * Room entity for the youtube_videos table; favourite is stored as an Int, and previewUrl is the
 * only nullable column.
 */
package com.dalravik.englishwords.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "youtube_videos")
data class YoutubeVideo(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(name="videoId") var videoId: String,
    @ColumnInfo(name="title") var title: String,
    @ColumnInfo(name="description") var description: String,
    @ColumnInfo(name="previewUrl") var previewUrl: String?,
    @ColumnInfo(name="add_to_favourite") var favourite: Int
) {
    /**
     * Empty defaults with id 0, so Room generates the id on insert.
     */
    constructor() : this(
        0, "", "", "", "", 0)
}
