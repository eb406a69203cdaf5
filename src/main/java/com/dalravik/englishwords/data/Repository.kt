/*
 * Wraps the Room word and video DAOs behind plain synchronous calls and exposes the
 * SharedPreferences that App hands in. Most methods forward to a single DAO call.
 * generateRandomWordsInDB chains three: clearCurrentWords, then generate10RandomWords, then
 * updateCurrentWords with the ids of the words just picked.
 */
package com.dalravik.englishwords.data

import android.content.SharedPreferences

import com.dalravik.englishwords.data.database.AppDatabase

/**
 * Built once by App; sharedPreferences is public so other code reaches settings through this same
 * object, while database stays private behind the methods below.
 */
class Repository(
    val sharedPreferences: SharedPreferences,
    private val database: AppDatabase
) {
    fun insertWordsToDB(words: ArrayList<Word>) {
        database.wordsDao().insert(words)
    }

    /**
     * Only the ids of the picked words are passed to updateCurrentWords; if nothing is picked, it
     * gets an empty list.
     */
    fun generateRandomWordsInDB() {
        database.wordsDao().clearCurrentWords()
        val randomWords = database.wordsDao().generate10RandomWords()
        database.wordsDao().updateCurrentWords(
            randomWords.map { it.id })
    }

    fun getCurrentWordsFromDB() : List<Word> {
        return database.wordsDao().getCurrentWords()
    }

    fun get3RandomWordsForTesting() : List<Word> {
        return database.wordsDao().get3RandomWordsForTesting()
    }

    fun markWordAsLearnedInDB(wordId: Long) {
        database.wordsDao().markCurrentWordAsLearned(wordId)
    }

    fun getAllWordsFromDb() : List<Word> {
        return database.wordsDao().getAllWords()
    }

    fun addWordToVocabularyInDb(wordId: Long) {
        database.wordsDao().addWordToVocabulary(wordId)
    }

    fun removeWordFromVocabularyInDb(wordId: Long) {
        database.wordsDao().removeWordFromVocabulary(wordId)
    }

    fun getLearnedWordsFromDb() : List<Word> {
        return database.wordsDao().getLearnedWords()
    }

    fun getMyVocabularyWordsFromDb() : List<Word> {
        return database.wordsDao().getMyVocabularyWords()
    }

    fun insertYoutubeVideosToDb(videos: ArrayList<YoutubeVideo>) {
        database.videosDao().insert(videos)
    }

    fun getAllVideosFromDb() : List<YoutubeVideo> {
        return database.videosDao().getAllVideos()
    }

    fun getVideoByIdFromDb(id: Long) : YoutubeVideo {
        return database.videosDao().getVideoById(id)
    }

    fun addVideoToFavouriteInDb(id: Long) {
        database.videosDao().addVideoToFavourite(id = id)
    }

    fun removeVideoFromFavouriteInDb(id: Long) {
        database.videosDao().removeVideoFromFavourite(id = id)
    }

    fun getFavVideosFromDb() : List<YoutubeVideo> {
        return database.videosDao().getFavVideos()
    }

    /**
     * Returns a list, because more than one row may hold the same English text.
     */
    fun getWordsByEnglishWordFromDb(word:String):List<Word>{
        return database.wordsDao().getWordsByEnglishWord(word)
    }

    fun insertWordToDB(word: Word) {
        database.wordsDao().insertWord(word)
    }
}
