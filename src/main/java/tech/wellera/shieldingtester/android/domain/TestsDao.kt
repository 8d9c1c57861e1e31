/*
 * Room data access for TestModel rows in table_test. Inserts and deletes are suspend calls; the
 * delete by end time blocks the calling thread. The LiveData queries re-emit whenever the table
 * changes.
 */
package tech.wellera.shieldingtester.android.domain

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import tech.wellera.shieldingtester.android.data.TestModel

@Dao
interface TestsDao {
    /**
     * REPLACE overwrites an existing row with the same primary key rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addTest(testModel: TestModel)

    @Delete
    suspend fun deleteTest(testModel: TestModel)

    @Query("DELETE FROM table_test WHERE end_time = :endTime")
    fun deleteByEndTime(endTime: Long)

    @Query("SELECT * FROM table_test ORDER BY mUid ASC")
    fun getAllTestsSortedByUid(): LiveData<List<TestModel>>

    /**
     * Sorts by mUid like the query above, but returns a plain list synchronously on the calling
     * thread.
     */
    @Query("SELECT * FROM table_test ORDER BY mUid ASC")
    fun getAllTestsSortedByTime(): List<TestModel>

    @Query("SELECT COUNT(*) FROM table_test")
    fun testResultCount(): LiveData<Int>

}
