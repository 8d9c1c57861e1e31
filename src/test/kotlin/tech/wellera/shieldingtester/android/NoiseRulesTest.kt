/*
 * Exercises the noise variant's code directly. The first test checks ViewModelBase's decibel
 * conversion and its amplitude moving average. The other two check NoiseGenerator's volume and
 * play, reading its private MediaPlayer fields by reflection.
 */
package tech.wellera.shieldingtester.android

import android.media.MediaPlayer
import kotlin.math.log10
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.wellera.shieldingtester.android.helpers.NoiseGenerator
import tech.wellera.shieldingtester.android.viewModel.ViewModelBase

/** The noise variant's rules (not this build's flavour), tested directly. */
class NoiseRulesTest : AppTest() {
    @Test
    fun decibelsMixTheAmplitudeWithTheTruncatedMovingAverage() {
        val viewModel = ViewModelBase(context)
        // With the average still 0, the mixed amplitude is 0.6 × 1000 + 0.4 × 0 = 600.
        assertEquals(20 * log10(600 / 46676.6381 / 2.8251e-05), viewModel.convertdDb(1000.0), 1e-4)
        // The first update moves the average to 0.6 × 1000 = 600, and the second to 840 as the
        // next comment works out. The mix then becomes 0.6 × 1000 + 0.4 × 840 = 936.
        viewModel.updateAmplitudeEMA(1000.0)
        viewModel.updateAmplitudeEMA(1001.0)
        // 0.6 × 1001 + 0.4 × 600 = 840.6, kept as 840.
        assertEquals(20 * log10((600 + 0.4 * 840) / 46676.6381 / 2.8251e-05), viewModel.convertdDb(1000.0), 1e-4)
    }

    @Test
    fun theVolumeIsAPercentOfEveryPlayersGain() {
        // Dispatchers.Unconfined starts any coroutine the generator launches at once, on the test
        // thread.
        val generator = NoiseGenerator(context, CoroutineScope(Dispatchers.Unconfined))
        generator.setVolume(50f)
        // Every field of type MediaPlayer is collected. setVolume(50f) must give each one a left
        // volume of 0.5.
        val players = NoiseGenerator::class.java.declaredFields.filter { it.type == MediaPlayer::class.java }
        players.forEach { field ->
            field.isAccessible = true
            assertEquals(0.5f, shadowOf(field.get(generator) as MediaPlayer).leftVolume, 0f)
        }
        // Seven players, and the one of them that plays now.
        assertEquals(8, players.size)
    }

    @Test
    fun playStartsTheWhiteNoiseUnderTheRestaurant() {
        val generator = NoiseGenerator(context, CoroutineScope(Dispatchers.Unconfined))
        generator.play()
        listOf("playerWhiteNoise", "playerRestaurant").forEach { name ->
            val field = NoiseGenerator::class.java.getDeclaredField(name).apply { isAccessible = true }
            assertTrue((field.get(generator) as MediaPlayer).isPlaying)
        }
    }
}
