/*
 * Plays layered background noise: looping white-noise and restaurant tracks plus one of five short
 * clips picked at random. play() starts them and launches a coroutine that swaps the clip and
 * varies pitch and speed every five seconds, until stop() clears the shared repeat flag. release()
 * stops, then frees every player.
 */
package tech.wellera.shieldingtester.android.helpers

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.wellera.shieldingtester.android.R
import java.util.Random

class NoiseGenerator(val context: Context, private val noiseCoroutineScope: CoroutineScope) {

    private val playerWhiteNoise: MediaPlayer = MediaPlayer.create(context, R.raw.white_noise)
    private val playerRestaurant: MediaPlayer = MediaPlayer.create(context, R.raw.restorant)
    private val player1: MediaPlayer = MediaPlayer.create(context, R.raw.s1)
    private val player2: MediaPlayer = MediaPlayer.create(context, R.raw.s2)
    private val player3: MediaPlayer = MediaPlayer.create(context, R.raw.s3)
    private val player4: MediaPlayer = MediaPlayer.create(context, R.raw.s4)
    private val player5: MediaPlayer = MediaPlayer.create(context, R.raw.s5)

    private var listOfSounds = listOf<MediaPlayer>(player1, player2, player3, player4, player5)

    /**
     * randomaiser(listOfSounds.size) yields an index of any of the five sounds.
     */
    private var playerSound: MediaPlayer = listOfSounds[randomaiser(listOfSounds.size)]
    var isNoisePlaying = false

    fun play() {
        isNoisePlaying = true
        // A start after stop() lets the variation loop below run again.
        repeat = true
        // Each clip plays once per start, while both background tracks loop until paused.
        listOfSounds.forEach { it.isLooping = false }
        playerRestaurant.isLooping = true
        playerWhiteNoise.isLooping = true
        playerRestaurant.start()
        playerWhiteNoise.start()
        playerSound.start()

        // Every 5 seconds pick another sound and vary pitch and speed until stopped
        noiseCoroutineScope.launch(Dispatchers.Default) {
            // If stop() ran before this coroutine started, it ends at once.
            if (!repeat) return@launch
            delay(5000L)
            while(true) {
                if (repeat) {
                    // On a prepared player, a non-zero speed in PlaybackParams starts playback, so
                    // the new clip begins once its params are set below. The previous clip is not
                    // paused and plays to its end.
                    playerSound = listOfSounds[randomaiser(listOfSounds.size)]

                    val params = PlaybackParams()
                    params.pitch = 0.8f + randomaiser(1)
                    params.speed = 0.8f + randomaiser(1)
                    playerRestaurant.playbackParams = params

                    val params2 = PlaybackParams()
                    // randomaiser(2) returns 0 or 1, so pitch and speed are each 0.5 or 1.5.
                    params2.pitch = 0.5f + randomaiser(2)
                    params2.speed = 0.5f + randomaiser(2)
                    playerSound.playbackParams = params2
                }
                // Checked after each step so the loop ends within one five-second delay of stop().
                if (!repeat) return@launch
                delay(5000L)
            }
        }

    }

    private var repeat: Boolean = true

    fun stop() {
        isNoisePlaying = false

        repeat = false
        playerWhiteNoise.pause()
        playerRestaurant.pause()
        playerSound.pause()
        // Pausing every clip also halts earlier clips that are still playing, not only the current
        // one.
        listOfSounds.forEach { it.pause() }
    }

    /**
     * Frees the players when their screen goes away; the generator is not used afterwards.
     */
    fun release() {
        // stop() first ends the variation loop and pauses playback, before the players are freed.
        stop()
        playerWhiteNoise.release()
        playerRestaurant.release()
        listOfSounds.forEach { it.release() }
    }

    fun setVolume(percent: Float) {
        // Maps 0–100 percent to a 0–1 gain, e.g. 50 gives 0.5 on both channels.
        val volume: Float = percent / 100
        playerRestaurant.setVolume(volume, volume)
        playerWhiteNoise.setVolume(volume, volume)
        listOfSounds.forEach { it.setVolume(volume, volume) }
    }

    private fun randomaiser(max: Int): Int = Random().nextInt(max)

}
