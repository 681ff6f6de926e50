/*
 * Records audio into the same per-app folder and names each file by uid, time, duration in seconds
 * and byte size. startRecord needs the folder to exist already, writes under a temporary name with
 * zero duration and size, and runs a SpeexRecorder on its own thread. stopRecord clears the
 * recording flag, blocks until the recorder finishes, then renames the file with the real values
 * and returns the new name. cancelRecord clears the flag and deletes the temporary name without
 * waiting. stopRecord and cancelRecord depend on the recorder, startTime and tmpFileName that
 * startRecord set.
 */
package com.galranex.sdk;

import android.content.Context;
import android.os.Environment;

import com.galranex.recorder.SpeexRecorder;

import java.io.File;

public class AudioRecorder
{

	private static final String TAG = "AudioRecorder";
	private SpeexRecorder recorder = null;

	/**
	 * Describe the latest recording only; each startRecord overwrites them.
	 */
	private long audioDuration;
	private String tmpFileName;
	private long startTime;
	private long endTime;

	private Context context = AudioSdkImp.getContext();
	private String uid = AudioSdkImp.getUid();
	private String pkgName = context.getPackageName().replace(".", "_");
	private String audioPath = Environment.getExternalStorageDirectory() + "/lkgames/audio_sdk/" + pkgName;

	public AudioRecorder()
	{
	}

	public synchronized void startRecord(ResultListener listener)
	{
		File file = new File(audioPath);
		MyLog.d(TAG, "startReocde() , audioPath=" + audioPath);
		// The folder is not created here, so a missing folder makes recording fail.
		if (file.exists() == false)
		{
			MyLog.d(TAG, "startReocde() , audioPath not exist");
			listener.onFail("fail");
		}
		else
		{
			startTime = System.currentTimeMillis();
			// File name format: uid_time_duration_size.snd
			tmpFileName = uid + "_" + startTime + "_" + "0" + "_" + "0" + ".snd";
			recorder = new SpeexRecorder(audioPath + "/" + tmpFileName, listener);
			Thread th = new Thread(recorder);
			th.start();
			recorder.setRecording(true);
			MyLog.d(TAG, "startReocde() , start record file= " + audioPath + "/" + tmpFileName);
		}
	}

	public synchronized void stopRecord(ResultListener listener)
	{
		if (recorder != null)
		{
			recorder.setRecording(false);
			MyLog.d(TAG, "stopRecord() , recorde stop");
			// Polls every 100 ms while holding the instance lock, so other calls on this object
			// wait until the recorder finishes.
			while (recorder.isFinish() == false)
			{
				MyLog.d(TAG, "stopRecord() , recorde not finish");
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			endTime = System.currentTimeMillis();
			// Whole seconds, truncated: start 1000 ms and end 13500 ms give 12500 / 1000 = 12.
			audioDuration = (endTime - startTime) / 1000;
			String oldFilePath = audioPath + "/" + tmpFileName;
			File oldFile = new File(oldFilePath);
			long fileSize = oldFile.length();

			// Uses endTime rather than startTime, e.g. uid "u1", end 13500, 12 s, 4096 bytes gives
			// "u1_13500_12_4096.snd".
			String newFileName = uid + "_" + endTime + "_" + audioDuration + "_" + fileSize + ".snd";
			String newFilePath = audioPath + "/" + newFileName;
			boolean renameSuccess = AudioSdkImp.renameFile(oldFilePath, newFilePath);
			MyLog.d(TAG, "stopRecord() , oldFilePath=" + oldFilePath);
			MyLog.d(TAG, "stopRecord() , newFilePath=" + newFilePath);
			MyLog.d(TAG, "stopRecord() , newFileName=" + newFileName);
			if (renameSuccess)
			{
				MyLog.d(TAG, "stopRecord() ,  success ");
				// Only the file name is returned, not the full path, which is the form startPlay
				// takes.
				listener.onSuccess(newFileName);
			}
			else
			{
				MyLog.d(TAG, "stopRecord() ,  fail ");
				listener.onFail("fail");
			}
		}
		else
		{
			MyLog.d(TAG, "stopRecord() , recorder==null return");
			listener.onFail("fail");
		}
	}

	public synchronized void cancelRecord(ResultListener listener)
	{
		if (recorder == null)
		{
			MyLog.d(TAG, "cancelRecord() , recorder==null return");
			listener.onFail("fail");
		}
		else
		{
			recorder.setRecording(false);
			MyLog.d(TAG, "cancelRecord() , recorder stop");
			// Unlike stopRecord, this does not wait for the recorder to finish before deleting.
			AudioSdkImp.delete(tmpFileName);
			MyLog.d(TAG, "cancelRecord() , success return tmpFileName=" + tmpFileName);
			listener.onSuccess(tmpFileName);
		}
	}

}
