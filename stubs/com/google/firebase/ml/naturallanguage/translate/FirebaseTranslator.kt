// Stand-in for Firebase ML Kit's on-device translator, which no registry serves and whose models
// come from the maker's servers. It translates by looking the text up in the small Russian–English
// table below, once downloadModelIfNeeded has marked the language pair's model as downloaded.
package com.google.firebase.ml.naturallanguage.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Unlike Firebase ML Kit, which translates free text with downloaded on-device models,
 * downloadModelIfNeeded here only adds the language pair to a process-wide set, and translate then
 * matches the whole trimmed, lowercased text against a fixed word table.
 */
object FirebaseTranslateLanguage {
    const val EN = "en"
    const val RU = "ru"
}

class FirebaseTranslatorOptions(val sourceLanguage: String, val targetLanguage: String) {

    class Builder {
        private var sourceLanguage = FirebaseTranslateLanguage.EN
        private var targetLanguage = FirebaseTranslateLanguage.RU

        fun setSourceLanguage(language: String) = apply { sourceLanguage = language }

        fun setTargetLanguage(language: String) = apply { targetLanguage = language }

        fun build() = FirebaseTranslatorOptions(sourceLanguage, targetLanguage)
    }
}

class FirebaseTranslator(private val options: FirebaseTranslatorOptions) {

    private val model = options.sourceLanguage + "-" + options.targetLanguage

    fun downloadModelIfNeeded(): Task<Void?> {
        downloadedModels.add(model)
        return Tasks.forResult(null)
    }

    fun translate(text: String): Task<String> {
        if (model !in downloadedModels) {
            return Tasks.forException(IllegalStateException("Модель перевода $model не загружена"))
        }
        val key = text.trim().lowercase()
        val pair = TABLE.firstOrNull { it.word(options.sourceLanguage) == key }
            ?: return Tasks.forException(IllegalArgumentException("Нет перевода для «$text»"))
        return Tasks.forResult(pair.word(options.targetLanguage))
    }

    private fun Pair<String, String>.word(language: String) =
        if (language == FirebaseTranslateLanguage.RU) second else first

    companion object {
        private val downloadedModels = mutableSetOf<String>()

        private val TABLE = listOf(
            "apple" to "яблоко", "orange" to "апельсин", "garden" to "сад", "flower" to "цветок",
            "bird" to "птица", "sky" to "небо", "sea" to "море", "mountain" to "гора",
            "summer" to "лето", "winter" to "зима", "teacher" to "учитель", "lesson" to "урок",
            "street" to "улица", "shop" to "магазин", "song" to "песня", "cup" to "чашка",
            "house" to "дом", "water" to "вода", "book" to "книга", "friend" to "друг"
        )
    }
}
