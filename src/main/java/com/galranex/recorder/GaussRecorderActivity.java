/*
 * An Android screen that records, plays, uploads and downloads audio through static AudioSdkImp
 * calls, with buttons wired to each action. Holding the record button starts recording and
 * releasing it stops recording. The stop callback stores a file name that play and upload then
 * use. Upload's callback stores a URL that download uses, and download's callback replaces the
 * file name, so play then plays the downloaded file. The state field tracks whether the button is
 * held, so a permission grant can restart recording.
 */
package com.galranex.recorder;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galranex.sdk.AudioSdkImp;
import com.galranex.sdk.MyLog;
import com.galranex.sdk.ResultListener;

public class GaussRecorderActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "GaussRecorderActivity";
	/**
	 * Probed in ascending order, so the lowest rate the device accepts is the one that wins.
	 */
	private static int[] mSampleRates = {8000, 11025, 22050, 44100};

	SpeexRecorder recorderInstance = null;
	SpeexPlayer splayer = null;
	Button RecordButton = null;
	Button PlayButton = null;
	Button downlaodButon = null;
	Button uploadButon = null;
	TextView stateText = null;

	public static final int STOPPED = 0;
	public static final int RECORDING = 1;

	/**
	 * Shared between callbacks and stays null until a stop or download succeeds, so playing or
	 * uploading before either passes null to the SDK.
	 */
	String fileName;
	String downloadUrl;
	/**
	 * Written only by the touch listener and read when permission results arrive.
	 */
	int state = STOPPED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		RecordButton = (Button)findViewById(R.id.record);
		PlayButton = (Button)findViewById(R.id.play);
		downlaodButon = (Button)findViewById(R.id.download);
		uploadButon = (Button)findViewById(R.id.upload);
		stateText = (TextView)findViewById(R.id.state);

		// The record button gets no click listener because its touch listener handles it.
		PlayButton.setOnClickListener(GaussRecorderActivity.this);
		downlaodButon.setOnClickListener(GaussRecorderActivity.this);
		uploadButon.setOnClickListener(GaussRecorderActivity.this);

		initAudio();

		stateText.setText("按住开始录音");
		PlayButton.setText("播放");
		RecordButton.setText("按住开始录音");
	
		// Returning false leaves the event unconsumed, so the button still gets its normal press
		// handling; DOWN starts, and UP or a cancelled gesture stops.
		RecordButton.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int motion = event.getAction();
				if (motion == MotionEvent.ACTION_DOWN) {
					// State is set before startRecord so that, if the SDK asks for permission, the
					// later result still sees RECORDING and can restart recording.
					state = RECORDING;
					RecordButton.setText("松开停止录音");
					stateText.setText("松开停止录音");
					startRecord();
				} else if (motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_CANCEL) {
					state = STOPPED;
					RecordButton.setText("按住开始录音");
					stateText.setText("按住开始录音");
					stopRecord();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == PlayButton){
			startPlay();
		} else if(v == downlaodButon) {
			download();
		} else if (v == uploadButon) {
			upload();
		}
	}
	//找到该手机当前可用的AudioRecord初始化参数有效组
	public AudioRecord findAudioRecord() {
		// Search order is rate, then 8-bit before 16-bit, then mono before stereo, which gives 16
		// combinations. For example, if 8000 Hz is rejected in all four format and channel pairs,
		// 11025 Hz 8-bit mono is tried next. The first recorder to reach STATE_INITIALIZED is
		// returned unstarted, and null is returned if none does.
		for (int rate : mSampleRates) {
			for (short audioFormat: new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT})
			{
				for (short channelConfig: new short[]{ AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO })
				{
					try
					{
						Log.d("", "Attempting rate " + rate  + "Hz, bits: " + audioFormat +", channel: " + channelConfig);
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
						{
							//	检测是否可以实例化AudioRecord
							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e) {
						// A constructor that throws only skips that combination, and the search
						// goes on.
						Log.e("", rate + "Exception, keep trying.",e);
					}
				}
			}
		}
		return null;
	}

	private void initAudio() {
		AudioSdkImp.init(this, "1234");
		AudioSdkImp.init(this, "1234");
		MyLog.i("", "aaaafwoe");
	}

	private void startRecord() {
		AudioSdkImp.startRecord(this, new ResultListener() {

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onFail(String result) {

			}
		});
	}

	private void stopRecord() {
		AudioSdkImp.stopRecord(new ResultListener() {

			@Override
			public void onSuccess(String result) {
				// A successful stop is the usual way a file name appears for play and upload.
				fileName = result;
			}

			@Override
			public void onFail(String result) {

			}
		});
	}

	private void startPlay() {
		AudioSdkImp.startPlay(fileName, new ResultListener() {

			@Override
			public void onSuccess(String result) {
				Log.i(TAG,"startPlay() ResultListener onSuccess");
			}

			@Override
			public void onFail(String result) {
				Log.i(TAG,"startPlay() ResultListener onFail");
			}
		});
	}

	private void stopPlay() {
		AudioSdkImp.stopPlay(new ResultListener() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG,"stopPlay() ResultListener onSuccess");
			}

			@Override
			public void onFail(String result) {
				Log.i(TAG,"stopPlay() ResultListener onFail");
			}
		});
	}

	private void deleteRecord() {
		String filePath = null;
		AudioSdkImp.delete(filePath);
	}

	private void download() {
		// downloadUrl is set only by a successful upload, so downloading before one passes null.
		AudioSdkImp.download(downloadUrl, new ResultListener() {

			@Override
			public void onSuccess(String result) {
				fileName = result;
			}

			@Override
			public void onFail(String result) {

			}
		});
	}

	private void upload() {
		AudioSdkImp.upload(fileName, new ResultListener() {

			@Override
			public void onSuccess(String result) {
				// The returned URL becomes the source for the next download.
				downloadUrl = result;
			}

			@Override
			public void onFail(String result) {

			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Recording restarts only when the SDK reports the permission request as granted and the
		// record button is still held.
		boolean granted = AudioSdkImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (granted && state == RECORDING) {
			startRecord();
		}
	}

}
