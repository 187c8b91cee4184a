/*
 * Tests microphone access by starting a 44.1 kHz stereo 16-bit PCM recording with the minimum
 * buffer size, then stopping it. The recorder is released on every path.
 */
package selnetor.com.permission.simulate

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioRecord.RECORDSTATE_RECORDING
import android.media.MediaRecorder.AudioSource

internal class RecordAudioSimulate(context: Context) :
    SimulateInterface(context) {

    @SuppressLint("MissingPermission")
    override fun check(): Boolean {
        val sampleRate = 44100
        val channelConfig = AudioFormat.CHANNEL_IN_STEREO
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        val record = AudioRecord(
            AudioSource.MIC,
            sampleRate,
            channelConfig,
            audioFormat,
            minBufferSize
        )
        try {
            // If starting throws, the result is true only on a device with no microphone feature.
            record.startRecording()
        } catch (ignore: Throwable) {
            record.release()
            return !context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
        }
        // A recorder that started without throwing but is not actually recording counts as denied.
        if (record.recordingState != RECORDSTATE_RECORDING) {
            record.release()
            return false
        }
        record.stop()
        record.release()
        return true
    }
}
