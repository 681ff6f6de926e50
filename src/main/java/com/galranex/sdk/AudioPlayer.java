/*
 * Plays a recorded audio file from a per-app folder on external storage and reports the outcome
 * through a ResultListener. startPlay stops any player still running, starts a new one for the
 * named file, and hands it to a background thread that polls every 20 ms and calls onSuccess once
 * that player reports it is finished. stopPlay stops whichever player was started last. Both
 * methods are synchronized on the instance, so they never interleave their use of splayer.
 */
package com.galranex.sdk;

import android.content.Context;
import android.os.Environment;

import com.galranex.recorder.SpeexPlayer;

import java.io.File;

public class AudioPlayer
{

	private static final String TAG = "AudioPlayer";

	private SpeexPlayer splayer = null;

	private Context context = AudioSdkImp.getContext();
	private String uid = AudioSdkImp.getUid();
	/**
	 * Dots become underscores, e.g. "com.example.app" gives "com_example_app", so the folder name
	 * has no dots.
	 */
	private String pkgName = context.getPackageName().replace(".", "_");
	private String audioPath = Environment.getExternalStorageDirectory() + "/lkgames/audio_sdk/" + pkgName;

	public AudioPlayer()
	{
	}

	public synchronized void startPlay(String fileName, final ResultListener listener)
	{

		// Only a player that has not yet finished is stopped; a finished one is simply replaced.
		if (splayer != null && splayer.isFinish() == false)
		{
			MyLog.d(TAG, "startPlay() , player set stop");
			splayer.stop();
		}

		File file = new File(audioPath + "/" + fileName);
		MyLog.d(TAG, "startPlay(),filePath=" + audioPath + "/" + fileName);
		if (file.exists() == false)
		{
			MyLog.d(TAG, "startPlay() , file not exist");
			// No player is created here, so splayer keeps pointing at the previous player.
			listener.onFail("fail");
		}
		else
		{

			// The final local is what the polling thread watches, so it tracks this player even
			// after a later call replaces splayer.
			final SpeexPlayer player = new SpeexPlayer(audioPath + "/" + fileName);
			splayer = player;
			splayer.startPlay();
			MyLog.d(TAG, "startPlay() , start play");

			// Poll the player until playback ends, then report completion
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					MyLog.d(TAG, "startPlay() , play not finish");
					while (player.isFinish() == false)
					{
						try
						{
							Thread.sleep(20);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					// Runs on the polling thread, not on the caller's thread.
					listener.onSuccess("finish");
					MyLog.d(TAG, "startPlay() , finish");
				}
			}).start();
		}

	}

	public synchronized void stopPlay(ResultListener listener)
	{
		// Only a null player fails; a player that already finished is still stopped and reported
		// as success.
		if (splayer == null)
		{
			MyLog.d(TAG, "stopPlay() , player == null return");
			listener.onFail("fail");
		}
		else
		{
			splayer.stop();
			MyLog.d(TAG, "stopPlay() , play set stop");
			listener.onSuccess("true");
		}
	}

}
