/*
 * Holds string keys shared across the app: the Tags group names word-list and mode types, and the
 * Settings group names flags; each value is the same text as its constant name.
 */
package com.dalravik.englishwords

//Tags
const val WORD_LIST_TYPE = "WORD_LIST_TYPE"
const val LEARNING_TYPE = "LEARNING_TYPE"
const val TESTING_TYPE = "TESTING_TYPE"
const val TYPE_10_WORDS = "TYPE_10_WORDS"
const val TYPE_LEARNED_WORDS = "TYPE_LEARNED_WORDS"
const val TYPE_ALL_WORDS = "TYPE_ALL_WORDS"
const val TYPE_MY_VOCABULARY_WORDS = "TYPE_MY_VOCABULARY_WORDS"

//Settings
const val IS_NEW_WORDS_AVAILABLE = "IS_NEW_WORDS_AVAILABLE"
const val NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY ="NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY"
const val IS_VIDEOS_PREPARED = "IS_VIDEOS_PREPARED"
const val IS_ENGLISH_WORDS_PREPARED = "IS_ENGLISH_WORDS_PREPARED"
