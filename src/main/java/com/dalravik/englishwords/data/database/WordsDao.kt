/*
 * Room queries over the words table that drive the current word set, the personal vocabulary,
 * learned status and the quiz picks, using last_sync, add_to_vocabulary and learned as their
 * state.
 */
package com.dalravik.englishwords.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalravik.englishwords.data.Word

@Dao
interface WordsDao {
    /**
     * The same pattern is matched against both the English word and its translation, and wildcards
     * apply only if the caller puts them in the string.
     */
    @Query("SELECT * FROM words WHERE word LIKE :word OR translate LIKE :word")
    fun getWordsByEnglishWord(word: String): List<Word>

    // Stamps the given words with the current time in milliseconds
    @Query("UPDATE words SET last_sync = (strftime('%s','now') * 1000) WHERE id in (:currentWordsIds)")
    fun updateCurrentWords(currentWordsIds: List<Long>)

    @Query("SELECT * FROM words WHERE learned = 1 ORDER BY learned_date DESC")
    fun getLearnedWords(): List<Word>

    /**
     * Stamped current words have the largest last_sync and sort first, ties broken randomly; if
     * fewer than ten are stamped, random other words fill the rest.
     */
    @Query("SELECT * FROM words ORDER BY last_sync DESC, RANDOM() LIMIT 10 ")
    fun generate10RandomWords(): List<Word>

    @Query("UPDATE words SET add_to_vocabulary = 0 WHERE id = :wordId")
    fun removeWordFromVocabulary(wordId: Long)

    @Query("SELECT * FROM words WHERE add_to_vocabulary = 1")
    fun getMyVocabularyWords(): List<Word>

    @Query("UPDATE words SET add_to_vocabulary = 1 WHERE id = :wordId")
    fun addWordToVocabulary(wordId: Long)

    /**
     * After this, getCurrentWords returns nothing until updateCurrentWords stamps a new set.
     */
    @Query("UPDATE words SET last_sync = 0")
    fun clearCurrentWords()

    @Query("UPDATE words SET learned = 1, learned_date = (strftime('%s','now') * 1000) WHERE id = :wordId")
    fun markCurrentWordAsLearned(wordId: Long)

    @Query("SELECT * FROM words ORDER BY id ASC")
    fun getAllWords(): List<Word>

    /**
     * A conflicting row is replaced whole, so its learned and vocabulary flags take the inserted
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(words: List<Word>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWord(word: Word)

    @Query("SELECT * FROM words WHERE last_sync != 0")
    fun getCurrentWords(): List<Word>

    /**
     * Returns at most three, and fewer when the vocabulary has fewer unlearned words.
     */
    @Query("SELECT * FROM words WHERE learned = 0 AND add_to_vocabulary = 1 ORDER BY RANDOM() LIMIT 3")
    fun get3RandomWordsForTesting(): List<Word>
}
