/*
 * Reads the frames that SpeexRecorder writes, each one length byte followed by that many encoded
 * bytes, and plays them as 8 kHz mono 16-bit PCM. startPlay runs play on a new thread. stop only
 * sets a flag, which the loop checks before each frame. isFinish turns true once that thread has
 * released the track and closed the file, whether playback ended, was stopped or failed.
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galranex.sdk.MyLog;

import org.xiph.speex.SpeexDecoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Plays a file written by SpeexRecorder: decodes its frames and writes the PCM to an AudioTrack
 * on its own thread, to the end or until stop().
 */
public class SpeexPlayer {
	private static final String TAG = "SpeexPlayer";

	private final String fileName;
	/**
	 * Volatile because stop() writes these flags on one thread and other threads read them.
	 */
	private volatile boolean stopped = false;
	private volatile boolean isFinish = false;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public void startPlay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}).start();
	}

	public void stop() {
		stopped = true;
	}

	public boolean isFinish() {
		return isFinish;
	}

	private void play() {
		AudioTrack track = null;
		DataInputStream in = null;
		try {
			SpeexDecoder decoder = new SpeexDecoder();
			decoder.init(SpeexRecorder.NARROWBAND, SpeexRecorder.SAMPLE_RATE, 1, false);
			// At least four 20 ms frames: 320 bytes is one 160-sample frame of 16-bit PCM, so 320
			// * 4 = 1280 bytes, or the platform minimum if that is larger.
			int bufferSize = Math.max(AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 320 * 4);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			track.play();
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			byte[] frame = new byte[256];
			// One decoded frame: 8000 / 50 = 160 samples, which is 20 ms.
			short[] pcm = new short[decoder.getSampleRate() / 50];
			int length;
			// read() returns the length byte as 0 to 255, or -1 at end of file, so each frame fits
			// the 256-byte buffer. A stop() only takes effect between frames.
			while (!stopped && (length = in.read()) != -1) {
				// If the file ends in the middle of a frame, readFully throws EOFException, which
				// the catch below logs.
				in.readFully(frame, 0, length);
				decoder.processData(frame, 0, length);
				int samples = decoder.getProcessedData(pcm, 0);
				track.write(pcm, 0, samples);
			}
			// Reached only on a normal end or a stop. After an error the track goes straight to
			// release.
			track.stop();
		} catch (Exception e) {
			MyLog.d(TAG, "play() , " + e);
		} finally {
			if (track != null) {
				track.release();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					MyLog.d(TAG, "play() , close " + e);
				}
			}
			// Set last, in finally, so it turns true only after cleanup, and also after a failure.
			isFinish = true;
		}
	}
}
