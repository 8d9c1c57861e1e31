package tech.wellera.shieldingtester.android.domain

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import tech.wellera.shieldingtester.android.data.TestModel

@Database(entities = [TestModel::class], version = 1, exportSchema = false)
abstract class TestsRoomDatabase : RoomDatabase() {

    abstract fun testDao(): TestsDao

    companion object {
        @Volatile
        private var INSTANCE: TestsRoomDatabase? = null
        /**
         * Reads the cached instance once into a local so the null check and the return see the
         * same value. The database is built under a lock, so two threads arriving together share
         * one.
         */
        fun  getInstance(context: Context): TestsRoomDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null ) { return tempInstance }
            synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    TestsRoomDatabase::class.java,
                    "tests database"
                ) .allowMainThreadQueries().build()

                INSTANCE = instance
                return instance
            }
        }
    }
}
