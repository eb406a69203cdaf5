/*
 * End-to-end Robolectric tests, one per user job, each launched through the AppTest helpers and
 * checking both what the screens show and what the repository holds afterwards. Repository state
 * outlives a single startApp within a test, so later launches see earlier changes. Screens opened
 * by a click are built from the intent that the click recorded. Timed steps such as animations,
 * the answer timer and the result dialog only advance when idle moves the paused main looper on.
 */
package com.dalravik.englishwords

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.englishwords.ui.screens.LearnFragment
import com.dalravik.englishwords.ui.screens.LearnWordsActivity
import com.dalravik.englishwords.ui.screens.TestWordsActivity
import com.dalravik.englishwords.ui.screens.VideosFragment
import com.dalravik.englishwords.ui.screens.WordsListActivity
import com.dalravik.englishwords.ui.screens.YoutubePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** One test a job of ../shared/JOBS.md. */
class JobsTest : AppTest() {

    /**
     * Only the text last passed to speak on the newest TextToSpeech is seen, so each check must
     * follow the tap it is about.
     */
    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    /**
     * The list screens and the videos grid both use this id for their RecyclerView.
     */
    private fun AppCompatActivity.list() = findViewById<RecyclerView>(R.id.content)

    @Test
    fun start_storesBundledListsOnceAndShowsLearnMenuWithVideosTab() {
        val main = startApp()
        assertEquals(42, repository.getAllWordsFromDb().size)
        assertEquals(5, repository.getAllVideosFromDb().size)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is LearnFragment)
        main.click(R.id.videos_tab)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is VideosFragment)

        // A second launch must leave both counts as they were, which holds because the preference
        // flags skip a second insert.
        startApp()
        assertEquals(42, repository.getAllWordsFromDb().size)
        assertEquals(5, repository.getAllVideosFromDb().size)
    }

    @Test
    fun learnMenu_showsCountsAndBadgeAndCardsOpenTheirScreens() {
        startApp()
        // Vocabulary changes go straight to the repository, so a fresh menu is started afterwards
        // to read the counts.
        addToVocabulary("cat", "dog")
        repository.markWordAsLearnedInDB(word("cat").id)
        val main = startApp()
        // cat is both learned and in the vocabulary, so it counts in both figures.
        assertEquals("2 слов", main.text(R.id.my_vocabulary_words_count))
        assertEquals("1 слов", main.text(R.id.learned_words_vocabulary_count))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.new_words_available).visibility)

        preferences.edit().putBoolean(IS_NEW_WORDS_AVAILABLE, false).apply()
        // Each card maps to its activity's short class name plus the type extra, so a wrong screen
        // and a wrong type both fail the same comparison.
        val cards = mapOf(
            R.id.learn_10_words to "LearnWordsActivity $TYPE_10_WORDS",
            R.id.testing_10_words to "TestWordsActivity $TYPE_10_WORDS",
            R.id.my_vocabulary to "WordsListActivity $TYPE_MY_VOCABULARY_WORDS",
            R.id.learn_my_vocabulary_words to "LearnWordsActivity $TYPE_MY_VOCABULARY_WORDS",
            R.id.checking_my_vocabulary to "TestWordsActivity $TYPE_MY_VOCABULARY_WORDS",
            R.id.learned_words_vocabulary to "WordsListActivity $TYPE_LEARNED_WORDS",
            R.id.testing_learned_words to "TestWordsActivity $TYPE_LEARNED_WORDS",
            R.id.search_words to "WordsListActivity $TYPE_ALL_WORDS")
        for ((card, screen) in cards) {
            // The recorded intent is taken but not built, so the menu stays in front for the next
            // card.
            main.click(card)
            val intent = shadowOf(main).nextStartedActivity
            // Each screen reads its type under a different key, so the chain takes whichever of
            // the three is present; with none, the type reads as "null".
            val type = intent.extras!!.run { getString(LEARNING_TYPE) ?: getString(TESTING_TYPE) ?: getString(WORD_LIST_TYPE) }
            assertEquals(screen, intent.component!!.shortClassName.substringAfterLast('.') + " " + type)
        }
    }

    @Test
    fun learnTenWords_showsTheSetOneByOneSpeaksAndHearts() {
        val learn = openCard<LearnWordsActivity>(R.id.learn_10_words)
        val set = repository.getCurrentWordsFromDB().map { it.word }
        assertEquals(10, set.size)
        // One progress dot is shown for each word of the drawn set.
        assertEquals(10, learn.findViewById<ViewGroup>(R.id.dots_container).childCount)
        val first = learn.text(R.id.word_text)
        learn.click(R.id.next)
        // Waiting lets the switch to the next word finish before its text is read.
        idle(500)
        val second = learn.text(R.id.word_text)
        assertTrue(first in set && second in set && first != second)
        learn.click(R.id.voice)
        assertEquals(second, spoken())

        // The heart toggles the shown word: the first tap adds it to the vocabulary, the second
        // removes it again.
        shadowOf(learn).clickMenuItem(R.id.add)
        assertEquals(listOf(second), repository.getMyVocabularyWordsFromDb().map { it.word })
        shadowOf(learn).clickMenuItem(R.id.add)
        assertTrue(repository.getMyVocabularyWordsFromDb().isEmpty())

        learn.click(R.id.go_to_testing)
        assertEquals(TYPE_10_WORDS, shadowOf(learn).nextStartedActivity.getStringExtra(TESTING_TYPE))
    }

    @Test
    fun testTenWords_allRightMarksThemLearnedAndUnlocksNewWords() {
        // The helper also puts three unlearned words outside the set into the vocabulary, so the
        // test screen has wrong variants to offer.
        val test = openTenWordsTest()
        repeat(10) {
            // All four variant buttons must carry text for every one of the ten words.
            assertTrue(VARIANTS.all { test.text(it.first).isNotEmpty() })
            test.answer(right = true)
            // No further after the tenth answer; the result comes from that answer once a second
            // has passed.
            if (it < 9) test.further()
        }
        idle(1000)
        assertEquals(R.drawable.shape_circle_green, test.dotDrawable(0))
        assertEquals(test.getString(R.string.test_complete_new_words_available), dialog().findViewById<TextView>(R.id.text).text)
        // Ten right answers out of ten set the new-words flag and mark all ten words learned.
        assertTrue(preferences.getBoolean(IS_NEW_WORDS_AVAILABLE, false))
        assertEquals(10, repository.getLearnedWordsFromDb().size)
    }

    @Test
    fun myVocabulary_listsFiltersSpeaksUnticksAndShowsEmptyMessage() {
        startApp()
        addToVocabulary("cat", "dog")
        val list = openCard<WordsListActivity>(R.id.my_vocabulary)
        assertEquals(2, list.list().adapter!!.itemCount)
        // A part of dog's Russian translation leaves one row, and tapping that row speaks its
        // English word.
        list.findViewById<EditText>(R.id.search_input).setText("соба")
        assertEquals(1, list.list().adapter!!.itemCount)
        list.list().row(0).performClick()
        assertEquals("dog", spoken())

        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.help_view).visibility)
        list.click(R.id.close_help_view)
        assertEquals(View.GONE, list.findViewById<View>(R.id.help_view).visibility)
        // Closing the help view stores false, so the help stays hidden on later visits.
        assertFalse(preferences.getBoolean(NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY, true))

        list.list().row(0).findViewById<View>(R.id.add_to_vocabulary).performClick()
        // Unticking the filtered row's heart removes dog from the vocabulary, leaving cat.
        assertEquals(listOf("cat"), repository.getMyVocabularyWordsFromDb().map { it.word })
        list.list().row(0).findViewById<View>(R.id.add_to_vocabulary).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_list).visibility)
    }

    @Test
    fun addWord_translatesRussianAndStoresTheWordAsManualInVocabulary() {
        // Cyrillic input is translated into English.
        val list = translateInAddDialog("Яблоко")
        assertEquals("apple", dialog().findViewById<EditText>(R.id.adding_translate).text.toString())
        dialog().findViewById<View>(R.id.add_word).performClick()

        val added = repository.getWordsByEnglishWordFromDb("apple").single()
        // The translation is stored in lower case although it was typed capitalised, and both
        // flags read 1.
        assertEquals(listOf("яблоко", 1, 1), listOf(added.translate, added.manually, added.addedToVocabulary))
        assertEquals(1, list.list().adapter!!.itemCount)
    }

    @Test
    fun learnMyVocabulary_countsAndUnheartingRemovesUntilTheScreenCloses() {
        startApp()
        addToVocabulary("cat", "dog")
        val learn = openCard<LearnWordsActivity>(R.id.learn_my_vocabulary_words)
        // The counter reads position/total; unhearting drops the word from the running set, so the
        // total falls from 2 to 1, and unhearting the last word closes the screen.
        assertEquals("1/2", learn.text(R.id.left_words_count))
        val shown = learn.text(R.id.word_text)
        shadowOf(learn).clickMenuItem(R.id.add)
        assertEquals("1/1", learn.text(R.id.left_words_count))
        assertFalse(repository.getMyVocabularyWordsFromDb().any { it.word == shown })
        shadowOf(learn).clickMenuItem(R.id.add)
        assertTrue(learn.isFinishing)
    }

    @Test
    fun learnMyVocabulary_keepsWorkingWhenTheVocabularyShrankOrIsEmpty() {
        val main = startApp()
        val vocabulary = arrayOf("cat", "dog", "tree", "river", "sun")
        addToVocabulary(*vocabulary)
        main.click(R.id.learn_my_vocabulary_words)
        val screen = startedScreen<LearnWordsActivity>()
        // Four taps on next move from word 1 to word 5 of 5.
        repeat(4) { screen.get().click(R.id.next); idle(500) }
        screen.get().click(R.id.go_to_testing)
        shadowOf(started<TestWordsActivity>()).clickMenuItem(R.id.add)
        // Unhearting the test's word shrinks the vocabulary to four; coming back must re-read it
        // and clamp the position, so 5/5 becomes 4/4.
        screen.pause().stop().start().resume()
        assertEquals("4/4", screen.get().text(R.id.left_words_count))

        // The click passes the vocabulary gate and records the intent; the words are removed
        // before the screen is built, so it opens on an empty vocabulary and shows no word.
        main.click(R.id.learn_my_vocabulary_words)
        vocabulary.forEach { repository.removeWordFromVocabularyInDb(word(it).id) }
        val empty = started<LearnWordsActivity>()
        assertEquals("", empty.text(R.id.word_text))
    }

    @Test
    fun testMyVocabulary_countsAndReportsMistakes() {
        startApp()
        addToVocabulary("cat", "dog", "tree", "river")
        val test = openCard<TestWordsActivity>(R.id.checking_my_vocabulary)
        // Four wrong answers in a row, with the counter checked before each one.
        for (n in 1..4) {
            assertEquals("$n/4", test.text(R.id.left_words_count))
            test.answer(right = false)
            if (n < 4) test.further()
        }
        idle(1000)
        assertEquals(test.getString(R.string.failure), dialog().findViewById<TextView>(R.id.title).text)
        // A test with only mistakes marks none of the words learned.
        assertTrue(repository.getLearnedWordsFromDb().isEmpty())
    }

    @Test
    fun testScreen_destroyedByTheSystemRunsNoPendingTimeoutOrResult() {
        val main = startApp()
        // One learned word passes the gate, and the three vocabulary words give wrong variants.
        repository.markWordAsLearnedInDB(word("cat").id)
        addToVocabulary("tree", "river", "sun")
        main.click(R.id.testing_learned_words)
        // The screen is destroyed before any answer; waiting six seconds runs past the 5 s answer
        // timer, and the translation staying hidden shows that no timeout ran on it.
        val dead = startedScreen<TestWordsActivity>().pause().stop().destroy().get()
        idle(6000)
        assertEquals(View.GONE, dead.findViewById<View>(R.id.translate_text).visibility)
        main.click(R.id.testing_learned_words)
        val screen = startedScreen<TestWordsActivity>()
        screen.get().answer(right = true)
        // Destroyed after an answer but before its result, so no dialog may appear.
        screen.pause().stop().destroy()
        idle(1000)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun learnedWords_listsThemWithTheLearnedMark() {
        startApp()
        repository.markWordAsLearnedInDB(word("cat").id)
        val list = openCard<WordsListActivity>(R.id.learned_words_vocabulary)
        val row = list.list().row(0)
        assertEquals("cat", row.findViewById<TextView>(R.id.word_text).text)
        // The learned mark is shown on a learned word's row.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.learn_status_icon).visibility)
        assertEquals(1, list.list().adapter!!.itemCount)
    }

    @Test
    fun testLearnedWords_allRightCompletesWithoutUnlockingNewWords() {
        startApp()
        listOf("cat", "dog").forEach { repository.markWordAsLearnedInDB(word(it).id) }
        addToVocabulary("tree", "river", "sun")
        preferences.edit().putBoolean(IS_NEW_WORDS_AVAILABLE, false).apply()
        val test = openCard<TestWordsActivity>(R.id.testing_learned_words)
        // Only the two learned words are tested, counted 1/2 then 2/2.
        assertEquals("1/2", test.text(R.id.left_words_count))
        test.answer(right = true)
        test.further()
        assertEquals("2/2", test.text(R.id.left_words_count))
        test.answer(right = true)
        idle(1000)
        assertEquals(test.getString(R.string.test_completed), dialog().findViewById<TextView>(R.id.text).text)
        // Finishing the learned-words test leaves the new-words flag cleared, whereas the
        // ten-words test sets it.
        assertFalse(preferences.getBoolean(IS_NEW_WORDS_AVAILABLE, true))
    }

    @Test
    fun searchAllWords_filtersAndHeartsAddAndRemove() {
        val list = openCard<WordsListActivity>(R.id.search_words)
        // With no filter the search lists every one of the 42 seeded words.
        assertEquals(42, list.list().adapter!!.itemCount)
        list.findViewById<EditText>(R.id.search_input).setText("кошка")
        assertEquals(1, list.list().adapter!!.itemCount)
        val heart = list.list().row(0).findViewById<View>(R.id.add_to_vocabulary)
        heart.performClick()
        assertEquals(listOf("cat"), repository.getMyVocabularyWordsFromDb().map { it.word })
        // The heart's selected state follows the vocabulary.
        assertTrue(heart.isSelected)
        heart.performClick()
        assertTrue(repository.getMyVocabularyWordsFromDb().isEmpty())
    }

    @Test
    fun videos_gridAndLikeButtonSwitchesToFavourites() {
        val main = startApp()
        main.click(R.id.videos_tab)
        val grid = main.list()
        assertEquals(5, grid.adapter!!.itemCount)
        // Row order follows the order of the bundled list.
        assertEquals("Урок 1. Приветствия и знакомство", grid.row(0).findViewById<TextView>(R.id.title).text)
        val preview = grid.row(0).findViewById<ImageView>(R.id.image)
        // The preview loads off the main thread, so the loop sleeps and idles up to 50 × 100 ms =
        // 5 s until a drawable arrives.
        repeat(50) { if (preview.drawable == null) Thread.sleep(100).also { idle() } }
        assertTrue(preview.drawable != null)
        // The like button switches the grid to favourites; there are none yet, so it is empty and
        // shows the empty view.
        main.click(R.id.fav_btn)
        assertTrue(main.findViewById<View>(R.id.ic_like).isSelected)
        assertEquals(0, grid.adapter!!.itemCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_favs).visibility)

        repository.addVideoToFavouriteInDb(repository.getAllVideosFromDb()[1].id)
        // Switching off and on again re-reads the favourites, now one video.
        main.click(R.id.fav_btn)
        main.click(R.id.fav_btn)
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_favs).visibility)
    }

    @Test
    fun playVideo_showsTitleLoadsItsIdAndHeartsFavourite() {
        val main = startApp()
        main.click(R.id.videos_tab)
        main.list().row(2).performClick()
        val player = started<YoutubePlayerActivity>()
        val video = repository.getAllVideosFromDb()[2]
        assertEquals(video.title, player.supportActionBar!!.title)
        // The player fragment's view is a TextView holding the id it was asked to load.
        assertEquals(video.videoId, (player.supportFragmentManager.findFragmentById(R.id.youtube_fragment)!!.view as TextView).text)
        shadowOf(player).clickMenuItem(R.id.add)
        assertEquals(listOf(video.id), repository.getFavVideosFromDb().map { it.id })
        // The menu heart toggles, so a second tap removes the video from favourites.
        shadowOf(player).clickMenuItem(R.id.add)
        assertTrue(repository.getFavVideosFromDb().isEmpty())
    }
}
