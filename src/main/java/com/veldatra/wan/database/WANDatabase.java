/*
 * Holds the single Room database for editions and publications, built once from the application
 * context, plus a shared ten-thread pool for database writes.
 */
package com.veldatra.wan.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schema version 1 with destructive fallback: a version change Room has no migration for drops
 * both tables and recreates them empty.
 */
@Database(entities = {Edition.class, Publication.class},
        version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class WANDatabase extends RoomDatabase {

    private static WANDatabase instance;
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(10);

    public abstract WANDao wanDao();

    // Synchronized so concurrent first calls build only one instance; the application context is
    // kept rather than the caller's own.
    public static synchronized WANDatabase getInstance(Context context) {

        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    WANDatabase.class, "wan_database")
                    .fallbackToDestructiveMigration()
                    .addCallback(roomCallback)
                    .build();
        }

        return instance;
    }

    private static final Callback roomCallback = new Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
    };
}
