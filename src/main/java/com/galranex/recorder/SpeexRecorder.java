/*
 * Records 16-bit mono microphone audio at SAMPLE_RATE and writes Speex frames to a file, each
 * frame behind a one-byte length that SpeexPlayer reads back. A thread running run() blocks in
 * wait() until setRecording wakes it. setRecording(true) starts record(), and setRecording(false)
 * ends the loop, or skips recording entirely if it comes first. The listener gets
 * onSuccess("start") once the microphone and file are open, and onFail("fail") on any error, which
 * can also happen after "start".
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galranex.sdk.MyLog;
import com.galranex.sdk.ResultListener;

import org.xiph.speex.SpeexEncoder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records the microphone (8 kHz mono PCM) into a Speex file: each narrowband frame is written
 * behind one byte that holds its length. The thread waits until setRecording(true) and records
 * until setRecording(false); isFinish() once the file is closed.
 */
public class SpeexRecorder implements Runnable {
	private static final String TAG = "SpeexRecorder";
	/**
	 * Package-private so that SpeexPlayer decodes with the same rate and mode.
	 */
	static final int SAMPLE_RATE = 8000;
	static final int NARROWBAND = 0;
	private static final int QUALITY = 8;

	private final String fileName;
	private final ResultListener listener;
	/**
	 * Volatile because setRecording runs on another thread and the loops in record() poll
	 * isRecording.
	 */
	private volatile boolean isRecording = false;
	private volatile boolean stopped = false;
	private volatile boolean isFinish = false;

	public SpeexRecorder(String fileName, ResultListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	/**
	 * Synchronized because notifyAll requires the monitor that run() waits on. stopped marks a
	 * false call, so a waiting thread exits instead of waiting forever.
	 */
	public synchronized void setRecording(boolean recording) {
		isRecording = recording;
		if (!recording) {
			stopped = true;
		}
		notifyAll();
	}

	public boolean isFinish() {
		return isFinish;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				// A loop rather than a single wait, so a spurious wakeup goes back to waiting.
				while (!isRecording && !stopped) {
					wait();
				}
			}
			// When setRecording(false) came first, no file is created and isFinish still turns
			// true.
			if (isRecording) {
				record();
			}
		} catch (InterruptedException e) {
			MyLog.d(TAG, "run() , interrupted");
		} finally {
			isFinish = true;
		}
	}

	private void record() {
		AudioRecord audioRecord = null;
		OutputStream out = null;
		try {
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(NARROWBAND, QUALITY, SAMPLE_RATE, 1);
			int frameSize = encoder.getFrameSize();
			// Room for four frames: frameSize samples × 2 bytes × 4, e.g. 160 × 2 × 4 = 1280
			// bytes, or the platform minimum if that is larger.
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 4);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
			// startRecording can leave the recorder idle, for example without permission. The
			// throw routes that case to onFail before any file is opened.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IllegalStateException("microphone not recording");
			}
			out = new BufferedOutputStream(new FileOutputStream(fileName));
			MyLog.d(TAG, "record() , start file=" + fileName);
			listener.onSuccess("start");

			short[] pcm = new short[frameSize];
			byte[] encoded = new byte[256];
			while (isRecording) {
				int filled = 0;
				// A read may return fewer samples than asked, so this keeps reading until a whole
				// frame is filled or recording stops.
				while (filled < frameSize && isRecording) {
					int n = audioRecord.read(pcm, filled, frameSize - filled);
					if (n < 0) {
						throw new IllegalStateException("microphone read error " + n);
					}
					filled += n;
				}
				// A partial frame left by a stop is dropped, because the encoder takes only whole
				// frames.
				if (filled < frameSize) {
					break;
				}
				encoder.processData(pcm, 0, frameSize);
				int length = encoder.getProcessedData(encoded, 0);
				// write(int) stores only the low byte, so length must stay under 256. That matches
				// the reader's 256-byte buffer.
				out.write(length);
				out.write(encoded, 0, length);
			}
		} catch (Exception e) {
			MyLog.d(TAG, "record() , mic failure " + e);
			listener.onFail("fail");
		} finally {
			if (audioRecord != null) {
				// stop() only when recording actually started. release() always runs, so the
				// microphone is freed even after a failure.
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					MyLog.d(TAG, "record() , close " + e);
				}
			}
		}
	}
}
