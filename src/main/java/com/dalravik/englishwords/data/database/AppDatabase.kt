/*
 * Room database holding the words and YouTube videos tables, exposing one DAO for each table.
 */
package com.dalravik.englishwords.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dalravik.englishwords.data.Word
import com.dalravik.englishwords.data.YoutubeVideo

@Database(entities = [Word::class, YoutubeVideo::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase(){
    abstract fun wordsDao(): WordsDao
    abstract fun videosDao(): YoutubeVideosDao
}
