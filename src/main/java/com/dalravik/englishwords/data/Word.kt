/*
 * Room entity for the words table; each status is stored as an Int column, and currentWord maps to
 * the column named last_sync.
 */
package com.dalravik.englishwords.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "words")
data class Word(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(name = "word") var word:String,
    @ColumnInfo(name = "translate") var translate:String,
    @ColumnInfo(name = "last_sync") var currentWord: Int,
    @ColumnInfo(name = "add_to_vocabulary") var addedToVocabulary: Int,
    @ColumnInfo(name = "learned") var learned: Int,
    @ColumnInfo(name = "manually") var manually: Int,
    @ColumnInfo(name = "learned_date") var learnedDate: Long
) {
    /**
     * Defaults with id 0, which Room's autoGenerate treats as unset, so a real id is assigned on
     * insert.
     */
    constructor() : this(0, "", "", 0, 0, 0, 0, 0)
}
