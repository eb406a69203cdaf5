/*
 * Checks the rules that the jobs rely on: drawing the set of ten, the order of learned words,
 * whole-word search, test scoring with a wrong answer and a timeout, the menu's gating dialogs,
 * and the add dialog's checks and translation. Each test first launches the app to seed the
 * database, then drives the repository or a screen directly. The scoring test counts mistakes from
 * both a wrong tap and a run-out timer.
 */
package com.dalravik.englishwords

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalravik.englishwords.ui.screens.WordsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules that the jobs rest on: queries, scoring, gates and the add-word dialog's checks. */
class RulesTest : AppTest() {

    @Test
    fun currentSet_isTenWordsAndEachDrawReplacesTheLast() {
        startApp()
        repository.generateRandomWordsInDB()
        val first = repository.getCurrentWordsFromDB().map { it.id }
        repository.generateRandomWordsInDB()
        val second = repository.getCurrentWordsFromDB().map { it.id }
        assertEquals(listOf(10, 10), listOf(first.size, second.size))
        // Each draw replaces the previous set with a new ten.
        assertTrue(first != second)
    }

    @Test
    fun learnedWords_comeNewestFirst() {
        startApp()
        for ((english, learnedDate) in listOf("cat" to 1000L, "dog" to 3000L, "tree" to 2000L)) {
            // Each word is written back with learned set and a date, so the expected order is by
            // date, newest first: dog 3000, tree 2000, cat 1000.
            repository.insertWordToDB(word(english).apply { learned = 1; this.learnedDate = learnedDate })
        }
        assertEquals(listOf("dog", "tree", "cat"), repository.getLearnedWordsFromDb().map { it.word })
    }

    @Test
    fun wordSearch_matchesTheWholeWordOrTranslationIgnoringCase() {
        startApp()
        assertEquals(listOf("cat"), repository.getWordsByEnglishWordFromDb("CAT").map { it.word })
        assertEquals(listOf("cat"), repository.getWordsByEnglishWordFromDb("кошка").map { it.word })
        // "ca" is only a prefix of cat, so no partial match is returned.
        assertTrue(repository.getWordsByEnglishWordFromDb("ca").isEmpty())
    }

    @Test
    fun wrongAnswerAndTimeoutCountMistakesAndKeepNewWordsLocked() {
        val test = openTenWordsTest()
        // The first word is answered wrongly, and the second is left for the 5 s timer to run out,
        // which enables further.
        test.answer(right = false)
        test.further()
        idle(5000)
        assertTrue(test.findViewById<View>(R.id.further).isEnabled)
        // Eight right answers cover words 3 to 10, giving 10 words, 2 mistakes and 8 learned.
        repeat(8) {
            test.further()
            test.answer(right = true)
        }
        idle(1000)
        assertEquals(R.drawable.shape_circle_red, test.dotDrawable(0))
        assertTrue(dialog().findViewById<TextView>(R.id.text).text.startsWith("Допущено ошибок: 2"))
        assertFalse(preferences.getBoolean(IS_NEW_WORDS_AVAILABLE, true))
        assertEquals(8, repository.getLearnedWordsFromDb().size)
    }

    @Test
    fun learnMenuGates_showTheirDialogAndOpenNothing() {
        val main = startApp()
        // On a fresh install no set has been drawn and the vocabulary and learned lists are empty,
        // so each card must show its dialog.
        val gates = mapOf(
            R.id.testing_10_words to R.string.at_first_learn_words,
            R.id.learn_my_vocabulary_words to R.string.havent_got_vocabulary_words,
            R.id.checking_my_vocabulary to R.string.havent_got_vocabulary_words,
            R.id.testing_learned_words to R.string.havent_got_learned_words)
        for ((card, message) in gates) {
            main.click(card)
            assertEquals(main.getString(message), dialogMessage())
            assertTrue(nothingStarted())
        }
    }

    @Test
    fun addWord_emptyWordOrTranslationIsRefused() {
        val list = openCard<WordsListActivity>(R.id.my_vocabulary)
        shadowOf(list).clickMenuItem(R.id.add)
        val dialog = dialog()
        // An empty word is refused first, then a word without a translation, and nothing reaches
        // the vocabulary.
        dialog.findViewById<View>(R.id.add_word).performClick()
        assertEquals(list.getString(R.string.enter_word), dialogMessage())
        dialog.findViewById<EditText>(R.id.adding_word).setText("cat")
        dialog.findViewById<View>(R.id.add_word).performClick()
        assertEquals(list.getString(R.string.enter_translate), dialogMessage())
        assertTrue(repository.getMyVocabularyWordsFromDb().isEmpty())
    }

    @Test
    fun addWord_englishTranslatesToRussianAndAnExistingWordIsOnlyMarked() {
        translateInAddDialog("House")
        assertEquals("дом", dialog().findViewById<EditText>(R.id.adding_translate).text.toString())
        dialog().findViewById<View>(R.id.add_word).performClick()
        // house already exists, so no row is added and the existing word is marked as in the
        // vocabulary.
        assertEquals(42, repository.getAllWordsFromDb().size)
        assertEquals(listOf(word("house")), repository.getMyVocabularyWordsFromDb())
    }

    @Test
    fun addWord_aWordTheTranslatorLacksShowsItsMessage() {
        translateInAddDialog("qwerty")
        // The toast names the word that could not be translated, and the translation field stays
        // hidden.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("qwerty"))
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.adding_translate_container).visibility)
    }
}
