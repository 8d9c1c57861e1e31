/*
 * Declares the persistence operations for TestModel records: saving, deleting one or by end time,
 * and reading them sorted by uid or by time.
 */
package tech.wellera.shieldingtester.android.domain.repository

import androidx.lifecycle.LiveData
import tech.wellera.shieldingtester.android.data.TestModel

interface TestRepository {

    suspend fun saveTestToDB(currentTest: TestModel)
    suspend fun deleteTest(testModel: TestModel)
    suspend fun deleteTestByEndTime(endTime: Long)
    suspend fun getAllTestsSortedByUid(): LiveData<List<TestModel>>

    suspend fun getAllTestsSortedByTime() : List<TestModel>

    suspend fun testResultCount()

}
