/*
 * Plays bundled asset sounds and fires a short vibration, each only when the user repository
 * allows it. playSound builds a new MediaPlayer per call and prepares it asynchronously. It takes
 * audio focus once the player is ready, then gives focus back and releases the player when
 * playback completes. One shared focus request object is built in the companion for API 26+ so
 * that request and abandon use the same instance.
 */
package at.privatra.sdk.ui.presentation.viewservices.device

import android.app.Service
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.annotation.RequiresApi

import at.privatra.sdk.ui.business.user.UserRepository

import java.io.IOException
import java.util.Locale

import timber.log.Timber

internal class DeviceServiceImpl (
    private val context: Context,
    private val userRepository: UserRepository
) : DeviceService {

    companion object {
        /**
         * Null below API 26, where the deprecated stream-based focus calls are used instead; on
         * newer APIs the same instance must reach both requestAudioFocus and
         * abandonAudioFocusRequest.
         */
        @get:RequiresApi(Build.VERSION_CODES.O)
        private val focusRequest: AudioFocusRequest? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).run {
                    setAudioAttributes(AudioAttributes.Builder().run {
                        setUsage(AudioAttributes.USAGE_MEDIA)
                        setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        build()
                    })
                    build()
                }
            else null
    }

    /**
     * playSound upper-cases its argument and looks it up here, so "yes" resolves to YES and its
     * asset path; any other name makes valueOf throw IllegalArgumentException out of playSound.
     */
    internal enum class SoundType(val soundFileName: String){
        YES("sounds/Blue_Code_Beep_YES.wav"),
        NO("sounds/Blue_Code_Beep_NO.wav"),
        NOTIFICATION("sounds/Blue_Code_Beep_NOTIFICATION.mp3")
    }

    override fun playSound(soundType: String) {
        if (userRepository.canPlaySound) {
            val audioManager = context.getSystemService(Service.AUDIO_SERVICE) as? AudioManager
            val mpListener = MediaPlayer
                .OnPreparedListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        focusRequest?.let { request -> audioManager?.requestAudioFocus(request) }
                    else @Suppress("DEPRECATION")
                        audioManager?.requestAudioFocus(
                            null,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN
                        )

                    // Playback starts only after asynchronous preparation has finished and focus
                    // has been requested; it is the prepared player.
                    it.start()
                }

            val mpCompletionListener = MediaPlayer
                .OnCompletionListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        focusRequest?.let { request -> audioManager?.abandonAudioFocusRequest(request) }
                    else @Suppress("DEPRECATION")
                        audioManager?.abandonAudioFocus(null)
                    // Each call owns its own player, so it is released after a single playback.
                    it.release()
                }

            val mpErrorListener = MediaPlayer
                .OnErrorListener { mp, _, _ ->
                    mp.reset()
                    // Returning false makes the player also invoke the completion listener, which
                    // then gives up focus and releases this reset player.
                    false
                }

            val player = MediaPlayer().apply {
                setOnPreparedListener(mpListener)
                setOnErrorListener(mpErrorListener)
                setOnCompletionListener(mpCompletionListener)
            }

            try {
                // openFd returns an offset and length inside the packed assets, so those bounds
                // are passed on instead of reading the whole descriptor.
                context.assets.openFd(SoundType.valueOf(soundType.uppercase(Locale.ROOT)).soundFileName).apply {
                    player.setDataSource(fileDescriptor, startOffset, length)
                    close()
                }
                // Preparation runs off the calling thread; mpListener is called when it is ready.
                player.prepareAsync()
            } catch (ioException: IOException) {
                // Only I/O failures from opening or loading the asset are logged here, and no
                // playback starts.
                Timber.e(ioException)
            }
        }
    }

    @Suppress("Deprecation")
    override fun vibrate() {
        // Does nothing when the user has disabled vibration or the device has no vibrator.
        if (userRepository.canVibrate) {
            val vibrator = context.getSystemService(Service.VIBRATOR_SERVICE) as? Vibrator
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // One-shot of 400 ms at default amplitude; older APIs take the same duration
                    // directly.
                    VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE).run(vibrator::vibrate)
                else
                    vibrator.vibrate(400)
            }
        }
    }
}
