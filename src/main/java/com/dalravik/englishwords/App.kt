/*
 * Creates the Room database and the app-wide Repository once in onCreate; App.repository is
 * lateinit, so reading it before onCreate has run throws an exception.
 */
package com.dalravik.englishwords

import android.app.Application
import android.content.Context

import androidx.room.Room

import com.dalravik.englishwords.data.Repository
import com.dalravik.englishwords.data.database.AppDatabase

class App : Application() {

    companion object {
        lateinit var repository: Repository
            private set
        private lateinit var database: AppDatabase
    }

    override fun onCreate() {
        super.onCreate()
        // Main-thread queries are allowed, so every Repository call runs synchronously on whatever
        // thread calls it, including the UI thread.
        database = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "database")
            .allowMainThreadQueries().build()
        repository = Repository(
            getSharedPreferences(
                "data",
                Context.MODE_PRIVATE),
            database
        )
    }
}
