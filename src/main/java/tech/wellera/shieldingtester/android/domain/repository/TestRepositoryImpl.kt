/*
 * Implements TestRepository by forwarding each call unchanged to the DAO of the shared Room
 * database, adding no mapping, caching or threading of its own.
 */
package tech.wellera.shieldingtester.android.domain.repository

import android.content.Context
import androidx.lifecycle.LiveData
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.domain.TestsDao
import tech.wellera.shieldingtester.android.domain.TestsRoomDatabase

class TestRepositoryImpl(context: Context) : TestRepository {

    /**
     * Lazy, so the database instance is fetched on the first repository call rather than at
     * construction; the captured context is only used at that point.
     */
    private val testsDao: TestsDao by lazy {
        TestsRoomDatabase.getInstance(context).testDao()
    }

    override suspend fun saveTestToDB(currentTest: TestModel) {
        testsDao.addTest(currentTest)
    }

    override suspend fun deleteTest(testModel: TestModel) {
        testsDao.deleteTest(testModel)
    }

    override suspend fun deleteTestByEndTime(endTime: Long) {
        testsDao.deleteByEndTime(endTime)
    }

    override suspend fun getAllTestsSortedByUid(): LiveData<List<TestModel>> = testsDao.getAllTestsSortedByUid()

    override suspend fun getAllTestsSortedByTime(): List<TestModel> = testsDao.getAllTestsSortedByTime()

    override suspend fun testResultCount() {
        testsDao.testResultCount()
    }
}
