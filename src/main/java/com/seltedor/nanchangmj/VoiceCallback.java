/*
 * Bridges the AudioSdk voice functions (record, play, delete, download, upload) to native code.
 * Each static method starts one AudioSdk operation with a listener, and that listener reports the
 * outcome through SDKCallback.nativePlatformCallback under the callbackid the caller passed in.
 * Every report uses three parallel five-slot arrays (a type code, a number and a string per slot)
 * plus a count of how many leading slots are filled. In every report slot 0 is a status string,
 * and some operations add paths after it. initRecord hands AudioSdk the GL surface view, activity
 * and user id, and no other method takes that context.
 */
package com.seltedor.nanchangmj;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galranex.sdk.AudioSdk;
import com.galranex.sdk.AudioSdkListener;
import com.seltedor.PlatformCallResult;
import com.seltedor.SDKCallback;

public class VoiceCallback {

	/**
	 * Only forwards its arguments; AudioSdk.init takes the GL view first and the activity second,
	 * the reverse of this method's parameter order.
	 */
	public static void initRecord(Activity activity,GLSurfaceView glsurfaceview,String userId){
		AudioSdk.init(glsurfaceview, activity, userId);
	}
	
	/**
	 * callbackid is final so both anonymous listener methods can capture it; whichever of them
	 * fires sends one report under that id.
	 */
	public static void startRecord(final long callbackid) {
		AudioSdk.startRecord( new AudioSdkListener() {
			public void onSuccess( String filePath )  {
				Log.i("AudioRecordCallback", "startRecord() onSuccess");
				// Slot 0 is a string on both success and failure, so the receiver has to tell
				// them apart by its text, "succeeded" or "failed".
				int[] typesArray = new int[5];
				// The double array stays all zero here because every filled slot is typed as a
				// string, so only the string array carries data.
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "succeeded";
				// Count 1 means only slot 0 is meaningful; slots 1 to 4 keep their defaults, type
				// 0 and a null string.
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);
				
			}

			public void onFail( String filePath )  {
				Log.i("AudioRecordCallback", "onFail() onSuccess");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "failed";
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);
				
			}
			
		});
	}

	/**
	 * Unlike the other start and stop calls, a successful stop also returns the file path that
	 * AudioSdk hands to the listener.
	 */
	public static void stopRecord(final long callbackid) {
		AudioSdk.stopRecord( new AudioSdkListener() {
			public void onSuccess( String filePath )  {
				Log.i("AudioRecordCallback", "stopRecord() onSuccess " + filePath);
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "succeeded";
				typesArray[1] = PlatformCallResult.TypeString;
				stringArgumentsArray[1] = filePath;
				// Count 2 gives slot 0 "succeeded" and slot 1 the path from AudioSdk; the failure
				// branch below sends count 1 with no path.
				SDKCallback.nativePlatformCallback(callbackid, false, 2, typesArray, additionalArgumentsArray, stringArgumentsArray);			
			}

			public void onFail( String filePath )  {
				Log.i("AudioRecordCallback", "stopRecord() onFail");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "failed";
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}
		});
	}

	/**
	 * The url goes straight to AudioSdk.startPlay, and the filePath given to either listener
	 * method is not passed on.
	 */
	public static void startPlay(String url, final long callbackid) {
		AudioSdk.startPlay(url, new AudioSdkListener() {
			public void onSuccess( String filePath )  {
				Log.i("AudioRecordCallback", "startPlay() onSuccess");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "succeeded";
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);			
			}

			public void onFail( String filePath )  {
				Log.i("AudioRecordCallback", "startPlay() onFail ");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "failed";
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}
		});
	}

	public static void stopPlay(final long callbackid) {
		AudioSdk.stopPlay( new AudioSdkListener() {
			public void onSuccess( String filePath )  {
				Log.i("AudioRecordCallback", "stopPlay() onSuccess");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "succeeded";
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);	
			}

			public void onFail( String filePath )  {
				Log.i("AudioRecordCallback", "stopPlay() onFail ");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "failed";
				SDKCallback.nativePlatformCallback(callbackid, false, 1, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}
		});
	}

	/**
	 * Both listener methods are empty, so this call sends no report under callbackid, whatever the
	 * outcome.
	 */
	public static void deleteRecord(String path, final long callbackid) {
		AudioSdk.delete(path, new AudioSdkListener() {
			public void onSuccess( String filePath )  {
			}

			public void onFail( String filePath )  {
			}
		});
	}

	public static void download(String url, final long callbackid) {
		// A final copy of url lets the anonymous listener capture it; both outcomes echo it in
		// slot 1, so each result names the url it answers even when downloads overlap.
		final String urlPath = url;
		AudioSdk.download( url, new AudioSdkListener() {
			public void onSuccess( String filePath )  {
				Log.i("AudioRecordCallback", "download() onSuccess" + filePath);
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "succeeded";
				typesArray[1] = PlatformCallResult.TypeString;
				stringArgumentsArray[1] = urlPath;
				typesArray[2] = PlatformCallResult.TypeString;
				stringArgumentsArray[2] = filePath;
				// Count 3: a success reads, for example, ["succeeded", requested url, local
				// filePath].
				SDKCallback.nativePlatformCallback(callbackid, false, 3, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}

			public void onFail( String filePath )  {
				Log.i("AudioRecordCallback", "download() onFail");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "failed";
				typesArray[1] = PlatformCallResult.TypeString;
				stringArgumentsArray[1] = urlPath;
				typesArray[2] = PlatformCallResult.TypeString;
				// The empty slot 2 on failure keeps the reply in the same three-slot shape as a
				// success.
				stringArgumentsArray[2] = "";
				SDKCallback.nativePlatformCallback(callbackid, false, 3, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}
		});
	}

	/**
	 * On success slot 1 carries the path that AudioSdk passes to the listener.
	 */
	public static void upload(String path, final long callbackid) {
		AudioSdk.upload( path, new AudioSdkListener() {
			public void onSuccess( String filePath )  {
				Log.i("AudioRecordCallback", "upload() onSuccess" + filePath);
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "succeeded";
				typesArray[1] = PlatformCallResult.TypeString;
				stringArgumentsArray[1] = filePath;
				SDKCallback.nativePlatformCallback(callbackid, false, 2, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}

			public void onFail( String filePath )  {
				Log.i("AudioRecordCallback", "upload() onSuccess");
				int[] typesArray = new int[5];
				double[] additionalArgumentsArray = new double[5];
				String[] stringArgumentsArray = new String[5];
				typesArray[0] = PlatformCallResult.TypeString;
				stringArgumentsArray[0] = "failed";
				typesArray[1] = PlatformCallResult.TypeString;
				// The empty slot 1 keeps a failure at count 2, the same shape as a success.
				stringArgumentsArray[1] = "";
				SDKCallback.nativePlatformCallback(callbackid, false, 2, typesArray, additionalArgumentsArray, stringArgumentsArray);
			}
		});
	}
}
