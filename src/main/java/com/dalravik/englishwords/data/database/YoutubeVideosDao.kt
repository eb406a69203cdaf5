/*
 * Room queries over the youtube_videos table for listing, bulk insert with replacement, and
 * setting or clearing the favourite flag by id.
 */
package com.dalravik.englishwords.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalravik.englishwords.data.YoutubeVideo

@Dao
interface YoutubeVideosDao {

    @Query("SELECT * FROM youtube_videos")
    fun getAllVideos() : List<YoutubeVideo>

    @Query("SELECT * FROM youtube_videos WHERE id = :id")
    fun getVideoById(id: Long): YoutubeVideo

    /**
     * Replacing a conflicting row sets its favourite flag to whatever the inserted object carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(videos: List<YoutubeVideo>)

    @Query("SELECT * FROM youtube_videos WHERE add_to_favourite = 1")
    fun getFavVideos() : List<YoutubeVideo>

    @Query("UPDATE youtube_videos SET add_to_favourite = 1 WHERE id = :id")
    fun addVideoToFavourite(id: Long)

    @Query("UPDATE youtube_videos SET add_to_favourite = 0 WHERE id = :id")
    fun removeVideoFromFavourite(id: Long)
}
