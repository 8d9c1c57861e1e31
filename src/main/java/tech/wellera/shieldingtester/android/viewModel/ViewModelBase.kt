/*
 * Holds screen state for the tester: a flag for the bottom bar, the microphone level with its
 * recorded decibel readings, and the list of saved tests. Database work goes through a
 * TestRepositoryImpl built from the given context and runs in viewModelScope, so it ends with the
 * view model. getMicLevel records for half a second, folds the peak into the running average in
 * mEMA, converts it to decibels and appends the result to the lists.
 */
package tech.wellera.shieldingtester.android.viewModel

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlin.math.log10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.data.FormattedTestModel
import tech.wellera.shieldingtester.android.data.TestModel
import tech.wellera.shieldingtester.android.domain.repository.TestRepository
import tech.wellera.shieldingtester.android.domain.repository.TestRepositoryImpl
import tech.wellera.shieldingtester.android.utils.Utils

class ViewModelBase(context: Context) : ViewModel() {

    private val testRepository: TestRepository = TestRepositoryImpl(context)

    val isVisibleBottomNavigationBar = MutableLiveData(true)

    // Mic
    private val _micVolumeLevel = MutableLiveData<Float>()
    val micVolumeLevel: LiveData<Float> = _micVolumeLevel
    /**
     * Each microphone reading is appended here in whole decibels; readings above 82 also go to
     * mBlockedMicSignals.
     */
    val micSignals = ArrayList<Int>()
    val mBlockedMicSignals = ArrayList<Int>()
    /**
     * Running average of peak amplitudes, kept as an Int so each update truncates; it starts at
     * zero.
     */
    private var mEMA = 0
    private val EMA_FILTER = 0.6

    fun updateMICLevel(level: Float) {
        viewModelScope.launch {
            _micVolumeLevel.value = level
        }
    }

    // saving test result to DB
    fun saveTestToDB(test: TestModel) {
        // Runs on the IO dispatcher so the database write does not block the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            testRepository.saveTestToDB(test)
        }
    }

    private var _allTestFromDB = MutableLiveData<List<FormattedTestModel>>()
    val allTestFromDB: LiveData<List<FormattedTestModel>> = _allTestFromDB

    fun getAllTests() {
        viewModelScope.launch() {
            val formattedTests = mutableListOf<FormattedTestModel>()
            val originalTests = testRepository.getAllTestsSortedByTime()
            for (x in originalTests) {
                formattedTests.add(with(Utils) { x.toFormattedTestModel() })
            }
            _allTestFromDB.value = formattedTests.reversed()
        }
    }

    fun deleteTest(test: FormattedTestModel) {
        viewModelScope.launch {
            testRepository.deleteTest(with(Utils) { test.toDataBaseFormat() })
        }
    }

    fun deleteTestByEndTime(endTime: Long) {
        viewModelScope.launch {
            testRepository.deleteTestByEndTime(endTime)
        }
    }

    //Mic
    fun getMicLevel(applicationContext: Context) {
        var MAX_AMPLITUDE = 1000000
        var MIN_AMPLITUDE = 1

        // From API level S the recorder is built with the context; older levels use the
        // no-argument constructor.
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(applicationContext)
        } else {
            MediaRecorder()
        }
        mediaRecorder.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(applicationContext.getFileStreamPath("musicfiles.3GPP"))
        }
        // A recorder that could not be prepared cannot start, so this reading is skipped.
        try {
            mediaRecorder.prepare()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            mediaRecorder.release()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            mediaRecorder.release()
            return
        }

        mediaRecorder.start()

        viewModelScope.launch() {
            // This first call only restarts peak tracking, because maxAmplitude reports the
            // highest level since the previous call; the value read after the delay covers the 500
            // ms window.
            mediaRecorder.maxAmplitude
            delay(500)
            val curAmp2 = mediaRecorder.maxAmplitude
            // The recorder is used for this one reading only, so the microphone is freed now.
            mediaRecorder.stop()
            mediaRecorder.release()
            // Zero means no sound was captured, so it falls outside the range and adds nothing.
            if (curAmp2 in MIN_AMPLITUDE until MAX_AMPLITUDE) {
                updateAmplitudeEMA(curAmp2.toDouble())
                val soundDb = convertdDb(curAmp2.toDouble())
                // The level shown is 1 minus (dB minus 15) / 100, so 65 dB gives 0.5.
                updateMICLevel(1f - ((soundDb - 15) / 100).toFloat())
                micSignals.add(soundDb.toInt())
                if (soundDb > 82) {
                    mBlockedMicSignals.add(soundDb.toInt())
                }
            }
        }
        // Marks the recording file for deletion when the runtime exits; every call writes to this
        // same path.
        applicationContext.getFileStreamPath("musicfiles.3GPP").deleteOnExit()
    }

    // Converts an amplitude, smoothed with the running average, to decibels
    internal fun convertdDb(amplitude: Double): Double {
        // Called after updateAmplitudeEMA, so mEMA already includes this amplitude.
        return (20f * log10((amplitude * 0.6 + 0.4 * mEMA) / 46676.6381 / 2.8251e-05).toFloat()).toDouble()
    }

    internal fun updateAmplitudeEMA(amplitude: Double) {
        // With mEMA at 0 and an amplitude of 1000, the new value is 0.6 × 1000 = 600; a second
        // 1000 gives 600 + 0.4 × 600 = 840.
        mEMA = (EMA_FILTER * amplitude + (1.0 - EMA_FILTER) * mEMA).toInt()
    }

}
