// Stand-in for Firebase ML Kit's natural-language entry point, which no registry serves: it hands
// out the stand-in translators of the translate package.
package com.google.firebase.ml.naturallanguage

import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

class FirebaseNaturalLanguage private constructor() {

    fun getTranslator(options: FirebaseTranslatorOptions) = FirebaseTranslator(options)

    companion object {
        private val instance = FirebaseNaturalLanguage()

        fun getInstance() = instance
    }
}
