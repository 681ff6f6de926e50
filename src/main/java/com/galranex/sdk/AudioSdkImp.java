/*
 * Static facade that records, plays, downloads and uploads audio files kept in one per-app
 * directory on external storage. init stores the activity and uid once, creates that directory,
 * prunes files whose names carry an old timestamp, and builds the single player and recorder. The
 * recording, playback and transfer calls check that state first and report "fail" through the
 * listener when it is missing. Downloads and uploads run through OkHttpUtils, and their callbacks
 * pass results back to the caller's listener. Bare file names are resolved against audioPath and
 * rejected unless their canonical path lies inside it.
 */
package com.galranex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AudioSdkImp {
	private static final String TAG = "AudioSdkImp";
	private static Activity mActivity = null;
	private static String uid;
	/**
	 * Set only after init2 returns, so init runs once per process; if init2 throws, the flag stays
	 * false and a later init tries again.
	 */
	private static boolean initSuccess = false;
	private static AudioPlayer mAudioPlayer;
	private static AudioRecorder mAudioRecorder;
	/**
	 * Root for every bare file name given to download, upload and delete; it stays null until init
	 * has run.
	 */
	private static String audioPath;
	private static final int REQUEST_PERMISSION_AUDIO_SDK_CODE = 0;

	// 下载地址存放
	private static final String downUrl = "https://upload.audiosdk.example";
	/**
	 * upload2 posts here, while downUrl is put in front of the server's reply to build the link
	 * handed to the listener.
	 */
	private static final String upUrl = "https://upload.audiosdk.example/api/uploadLog";
	private static String pkgName;

	/**
	 * A null activity, an empty uid or a repeat call returns silently with no callback, so a
	 * second init with another uid keeps the first one.
	 */
	public static void init(Activity activity, String uid) {
		Log.d(TAG, "init()," + "Activity=" + activity + ",uid=" + uid);
		if (activity == null || TextUtils.isEmpty(uid) || initSuccess) {
			return;
		}
		init2(activity, uid);
		initSuccess = true;
	}

	private static void init2(Activity activity, String uid) {
		Log.d(TAG, "init2()," + "Activity=" + activity + ",uid=" + uid);
		// 日志初始化
		MyLog.init(activity.getApplicationContext());
		MyLog.setCrashHandler();

		mActivity = activity;
		AudioSdkImp.uid = uid;

		// 防止包名中有特殊字符，可能会起冲突。
		pkgName = mActivity.getPackageName().replace(".", "_");
		// A package "a.b.c" becomes "a_b_c", giving "<external storage>/lkgames/audio_sdk/a_b_c".
		audioPath = Environment.getExternalStorageDirectory() + "/lkgames/audio_sdk/" + pkgName;
		// Creates the directory and then deletes expired files; this runs only during the single
		// successful init.
		check(audioPath);

		// 创建录制对象
		mAudioPlayer = new AudioPlayer();
		// The player and recorder are built only here, which is why every later entry point checks
		// them for null.
		mAudioRecorder = new AudioRecorder();

		MyLog.d(TAG, "init(), init finish");
	}

	/**
	 * A null listener does nothing. The very first call, tracked by a SharedPreferences flag,
	 * answers "first" without recording. Later calls record only when both permission checks pass.
	 */
	public static void startRecord(final Activity activity, ResultListener listener) {
		if (listener == null) {
			MyLog.d(TAG, "startRecord() , listener == null");
		} else if (activity == null) {
			MyLog.d(TAG, "startRecord() , activity == null");
			listener.onFail("fail");
		} else if (!initSuccess) {
			MyLog.d(TAG, "startRecord() , please init");
			listener.onFail("fail");
		} else {
			// 1. 先检查是否有权限
			// 2. 如果有权限直接运行
			// 3. 如果没有权限，提示用户需要手动打开权限,首次不需要
			// 3.1 存储一个变量
			// 1、读取SharedPreferences
			SharedPreferences sp = activity.getSharedPreferences("audio_sp", Context.MODE_PRIVATE);
			// 2、读取值
			boolean isFirstRecord = sp.getBoolean("isFirstRecord", true);
			MyLog.d(TAG, "startRecord() , isFirstRecord = " + isFirstRecord);

			// 如果正在录制先停止录制
			cancelRecord(new ResultListener() {

				@Override
				public void onSuccess(String res) {
				}

				@Override
				public void onFail(String res) {
				}
			});
			// Any recording in progress was cancelled just above with a listener that ignores the
			// result. This check also runs on the first call, so the file and microphone probe
			// happens even when the answer is "first".
			boolean flag = checkPermissions(activity);
			// 4. 注意：读写权限不能单纯弹出功能申请，需要通过启动读取声音，失败来检测是否不允许读取；

			if (isFirstRecord) {
				// 3、存储SharedPreferences，一定要执行commit()方法
				SharedPreferences sp2 = activity.getSharedPreferences("audio_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp2.edit();
				editor.putBoolean("isFirstRecord", false);
				// commit writes at once, so the flag is stored before the caller hears "first" and
				// the next call goes straight to the permission branch.
				editor.commit();
				listener.onFail("first");
				return;
			} else {
				if (flag) {
					startRecord2(listener);
				} else {
					listener.onFail("fail");
					return;
				}
			}
		}
	}

	/**
	 * Reached only after startRecord's checks; a null listener is ignored.
	 */
	private static void startRecord2(ResultListener listener) {
		MyLog.d(TAG, "startRecord()," + "ResultListener=" + listener);
		if (listener != null) {
			if (mAudioRecorder == null) {
				MyLog.d(TAG, "startRecord()," + "mAudioRecorder==null");
				listener.onFail("fail");
			} else {
				mAudioRecorder.startRecord(listener);
			}
		}
	}

	/**
	 * With a null listener nothing happens, and the recorder is not stopped.
	 */
	public static void stopRecord(ResultListener listener) {
		MyLog.d(TAG, "stopRecord()," + "ResultListener=" + listener);
		if (listener != null) {
			if (!initSuccess) {
				MyLog.d(TAG, "stopRecord() , please init");
				listener.onFail("fail");
			} else if (mAudioRecorder == null) {
				MyLog.d(TAG, "stopRecord()," + "mAudioRecorder==null");
				listener.onFail("fail");
			} else {
				mAudioRecorder.stopRecord(listener);
			}
		}
	}

	/**
	 * Also called by startRecord to clear an earlier recording before a new one starts.
	 */
	public static void cancelRecord(ResultListener listener) {
		MyLog.d(TAG, "cancelRecord()," + "ResultListener=" + listener);
		if (listener != null) {
			if (!initSuccess) {
				MyLog.d(TAG, "cancelRecord() , please init");
				listener.onFail("fail");
			} else if (mAudioRecorder == null) {
				MyLog.d(TAG, "cancelRecord()," + "mAudioRecorder==null");
				listener.onFail("fail");
			} else {
				mAudioRecorder.cancelRecord(listener);
			}
		}
	}

	/**
	 * fileName goes to the player unchanged, with no lookup under audioPath here.
	 */
	public static void startPlay(String fileName, ResultListener listener) {
		MyLog.d(TAG, "startPlay()," + "fileName=" + fileName + ",ResultListener=" + listener);
		if (listener != null) {
			if (!initSuccess) {
				MyLog.d(TAG, "startPlay() , please init");
				listener.onFail("fail");
			} else if (mAudioPlayer == null) {
				MyLog.d(TAG, "startPlay()," + "mAudioPlayer==null");
				listener.onFail("fail");
			} else {
				mAudioPlayer.startPlay(fileName, listener);
			}
		}
	}

	public static void stopPlay(ResultListener listener) {
		MyLog.d(TAG, "stopPlay()," + "ResultListener=" + listener);
		if (listener != null) {
			if (!initSuccess) {
				MyLog.d(TAG, "stopPlay() , please init");
				listener.onFail("fail");
			} else if (mAudioPlayer == null) {
				MyLog.d(TAG, "stopPlay()," + "mAudioPlayer==null");
				listener.onFail("fail");
			} else {
				mAudioPlayer.stopPlay(listener);
			}
		}
	}

	/**
	 * && stops at the first false, so the real file and microphone probe runs only when the
	 * runtime grants are present.
	 */
	public static boolean checkPermissions(Context context) {
		return checkPermissionsOfficial(context) && checkPermissionsManual(context);
	}

	/**
	 * Below API 23 no runtime check is made and the result is true; a null context gives false.
	 */
	public static boolean checkPermissionsOfficial(Context context) {
		Log.d(TAG, "checkPermissions()," + "Context=" + context);
		if (context == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int audioCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
			if (audioCheck != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "checkPermissions() , VERSION.SDK_INT >= 23 audio permission fail");
				return false;
			}

			int writeExternalCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writeExternalCheck != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "checkPermissions() , VERSION.SDK_INT >= 23 File Permission fail");
				return false;
			}
		}
		Log.d(TAG, " checkPermissionsOfficial(),  success");
		return true;
	}

	/**
	 * Tests access by using it: it creates and removes "/test" at the root of external storage,
	 * then starts and stops an 8 kHz mono 16-bit AudioRecord. An IOException or
	 * IllegalStateException counts as no access.
	 */
	public static boolean checkPermissionsManual(Context context) {
		Log.d(TAG, "checkPermissionsManual()," + "Context=" + context);
		if (context == null) {
			return false;
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/test");
		try {

			// createNewFile returns false if the file already exists, which still counts as
			// success and leaves that file in place; only an IOException fails the check.
			boolean createFlag = file.createNewFile();
			Log.d(TAG, "4 createFlag=" + createFlag);
			// The file is deleted only if this call created it.
			boolean delFlag = createFlag && file.delete();
			Log.d(TAG, "5 delFlag=" + delFlag);

		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "checkPermissions() , File Permission fail");
			return false;
		}
		Log.d(TAG, "File Permission success");

		AudioRecord recordInstance = null;
		try {
			Log.d(TAG, "AudioRecord 1");
			int rate = 8000; // 8 kHz is NB sampling rate
			int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			Log.d(TAG, "AudioRecord 2");
			// startRecording throws IllegalStateException when the AudioRecord did not initialize,
			// and that is how a blocked microphone shows up here.
			recordInstance.startRecording();
			Log.d(TAG, "AudioRecord 3");
			recordInstance.stop();
			// Releasing frees the microphone so the real recorder can open it afterwards.
			recordInstance.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(TAG, "checkPermissions() , audio permission fail");
			// On failure the instance may already exist and is released here too.
			if (recordInstance != null) {
				recordInstance.release();
			}
			return false;
		}
		Log.d(TAG, "checkPermissions() , audio permission success");

		return true;
	}

	public static void requestPermissions(Activity activity) {
		Log.d(TAG, "requestPermissions()," + "Activity=" + activity);
		if (activity != null) {
			// Request code 0 marks this request so onRequestPermissionsResult can tell it apart.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_PERMISSION_AUDIO_SDK_CODE);
		}
	}

	/**
	 * Returns true for any other request code and for an empty grantResults. Otherwise it returns
	 * false at the first denial; for example {GRANTED, DENIED} gives false at index 1.
	 */
	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = true;
		Log.d(TAG, "onRequestPermissionsResult()," + "requestCode=" + requestCode + ",permissions=" + permissions + ",grantResults="
				+ grantResults);
		if (requestCode == REQUEST_PERMISSION_AUDIO_SDK_CODE) {
			for (int i = 0, len = grantResults.length; i < len; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// Permission request was denied.
					// 用户拒绝了授权申请
					granted = false;
					Log.d(TAG, "onRequestPermissionsResult granted=false");
					break;
				} else {
					granted = true;
					// Permission has been granted
					// 权限请求授权
					Log.d(TAG, "onRequestPermissionsResult granted=true");
				}
			}
		}
		return granted;
	}

	public static Context getContext() {
		// This is the activity from init, and it is null before init.
		return mActivity;
	}

	public static String getUid() {
		return uid;
	}

	/**
	 * The local name is the text after the last "/", so ".../clip_2048.amr" becomes
	 * "clip_2048.amr". If that file already exists, success is reported with the bare name and
	 * nothing is fetched.
	 */
	public static void download(String downloadUrl, final ResultListener listener) {
		MyLog.d(TAG, "download()," + "downloadUrl=" + downloadUrl + ",ResultListener=" + listener);

		if (listener == null) {
			MyLog.d(TAG, "download() , listener null");
		} else if (!initSuccess) {
			MyLog.d(TAG, "download() , please init");
			listener.onFail("fail");
		} else if (TextUtils.isEmpty(downloadUrl)) {
			MyLog.d(TAG, "download() , downloadUrl empty");
			listener.onFail("fail");
		} else {
			int index = downloadUrl.lastIndexOf("/");
			if (index == -1) {
				MyLog.d(TAG, "download() error downloadUrl=" + downloadUrl);
				listener.onFail("fail");
			} else {
				String fileName = null;
				try {
					fileName = downloadUrl.substring(index + 1);
				} catch (IndexOutOfBoundsException e) {
					MyLog.d(TAG, "download() , error downloadUrl=" + downloadUrl + ",fileName=" + fileName);
					listener.onFail("fail");
					return;
				}

				// A URL ending in "/" gives an empty name, so the file resolves to audioPath
				// itself; isInAudioPath then rejects it because it needs base plus separator.
				File file = new File(audioPath + "/" + fileName);
				if (!isInAudioPath(file)) {
					MyLog.d(TAG, "download() , error downloadUrl=" + downloadUrl + ",fileName=" + fileName);
					listener.onFail("fail");
				} else if (file.exists()) {
					MyLog.d(TAG, "download() , file exist fileName=" + fileName);
					// Reports the bare name, which is the form upload and delete take.
					listener.onSuccess(fileName);
				} else {
					download2(downloadUrl, audioPath + "/" + fileName, listener);
				}
			}
		}
	}

	private static void download2(String downloadUrl, String filePath, final ResultListener listener) {
		File file = new File(filePath);
		String name = file.getName();
		String path = file.getParent();
		if (path == null) {
			path = "";
		}

		MyLog.d(TAG, "download() , download url =" + downloadUrl + ",filePath=" + filePath);

		// FileCallBack writes into path/name, so the split above must match the target that
		// download checked.
		OkHttpUtils.get().url(downloadUrl).build().execute(new FileCallBack(path, name) {

			@Override
			public void inProgress(float progress, long total, int id) {
				super.inProgress(progress, total, id);
			}

			@Override
			public void onResponse(File file, int id) {
				MyLog.d(TAG, "download() , onResponse =" + file.getAbsolutePath());

				// The size written in the file name must equal the bytes received. A mismatch
				// deletes the file so the exists() shortcut in download will not later treat it as
				// cached.
				if (checkDownloadFileSize(file.getAbsolutePath())) {
					// 文件大小一样
					MyLog.d(TAG, "download() , callback=" + file.getName());
					listener.onSuccess(file.getName());
				} else {
					MyLog.d(TAG, "download() , callback =fail");
					file.delete();
					listener.onFail("fail");
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				MyLog.d(TAG, "download onError=" + e.getMessage());
				// Removes any partial file for the same reason as a size mismatch.
				new File(filePath).delete();
				listener.onFail(e.getMessage());
			}

		});
	}

	/**
	 * The file must already exist under audioPath; a name escaping that directory fails like a
	 * missing file.
	 */
	public static void upload(String fileName, ResultListener listener) {
		MyLog.d(TAG, "upload()," + "fileName=" + fileName + ",ResultListener=" + listener);
		if (listener != null) {
			if (!initSuccess) {
				MyLog.d(TAG, "upload() , please init");
				listener.onFail("fail");
			} else {
				File file = new File(audioPath + "/" + fileName);
				if (!isInAudioPath(file) || !file.exists()) {
					MyLog.d(TAG, "upload() , file not exist");
					listener.onFail("fail");
				} else {
					upload2(upUrl, audioPath + "/" + fileName, listener);
				}
			}
		}
	}

	private static void upload2(String uploadUrl, String filePath, final ResultListener listener) {
		File file = new File(filePath);
		String name = file.getName();
		String path = file.getParent();
		if (path == null) {
			path = "";
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// dirPath carries the device-side absolute directory of the file.
		paramsMap.put("dirPath", path);
		paramsMap.put("fileName", name);
		MyLog.d(TAG, "upload() , upload url =" + uploadUrl);
		MyLog.d(TAG, "upload() , dirPath =" + path);
		MyLog.d(TAG, "upload() , fileName =" + name);
		OkHttpUtils.post().addFile("file", name, file).url(uploadUrl).params(paramsMap).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				MyLog.d(TAG, "upload onResponse=" + response);
				// Plain concatenation, so a reply "/x.amr" gives downUrl + "/x.amr"; a reply
				// without a leading slash runs straight onto downUrl.
				listener.onSuccess(downUrl + response);
				MyLog.d(TAG, "upload callback = " + downUrl + response);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				MyLog.d(TAG, "upload onError=" + e.getMessage());
				listener.onFail(e.getMessage());
			}

			@Override
			public void inProgress(float progress, long total, int id) {
				super.inProgress(progress, total, id);
			}
		});
	}

	/**
	 * Returns false when the name resolves outside audioPath, the file is missing, or File.delete
	 * fails.
	 */
	public static boolean delete(String fileName) {
		MyLog.d(TAG, "delete()," + "fileName=" + fileName);
		File file = new File(audioPath + "/" + fileName);
		boolean flag = false;
		if (isInAudioPath(file) && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * Canonical paths resolve ".." and links. Appending the separator stops a sibling such as
	 * ".../pkg2" from matching base ".../pkg", and the base itself does not match either. An
	 * IOException gives false.
	 */
	private static boolean isInAudioPath(File file) {
		try {
			String base = new File(String.valueOf(audioPath)).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static void recurDelete(String path) {
		File file = new File(path);
		if (file.exists()) {
			recurDelete(file);
		}
	}

	/**
	 * Deletes only files, so the directory tree stays in place. A null listFiles raises
	 * NullPointerException, which is caught and logged.
	 */
	private static void recurDelete(File f) {
		try {
			for (File fi : f.listFiles()) {
				if (fi.isDirectory()) {
					recurDelete(fi);
				} else {
					fi.delete();
				}
			}
		} catch (NullPointerException e) {
			MyLog.d(TAG, "recurDelete()," + "No such file");
		}
	}

	/**
	 * Adds up file lengths recursively; a directory that cannot be listed adds 0.
	 */
	private static long getTotalSizeOfFilesInDir(final File file) {

		if (file.isFile())
			return file.length();
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null)
			for (final File child : children)
				total += getTotalSizeOfFilesInDir(child);
		return total;
	}

	// 检测缓存目录大小
	private static void checkFileSize(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			long fileSize = getTotalSizeOfFilesInDir(file);
			// 30M
			long mazFileSize = 30 * 1024 * 1024l;
			// 30 * 1024 * 1024 = 31,457,280 bytes; at or above that size every file under the
			// directory is removed.
			if (fileSize >= mazFileSize) {
				recurDelete(filePath);
			}
		}
	}

	// 检测目录是否存在，不存在就创建
	private static void checkFilePath(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories.
			file.mkdirs();
		}
	}

	// 检测文件的时间戳
	private static void checkFileTime(String fileDir) {
		File f = new File(fileDir);
		if (f.exists()) {
			// 时间戳超过七天就删除
			long currentTime = System.currentTimeMillis();
			// 7 days = 604,800,000 ms; the l suffix keeps the product a long.
			long cacheTime = 7 * 24 * 60 * 60 * 1000l;
			String fileName = "";
			for (File fi : f.listFiles()) {
				fileName = fi.getName();
				String tt[] = fileName.split("_");
				long time = 0l;
				try {
					// The timestamp is taken as the third-from-last "_" field, e.g.
					// "a_1700000000000_x_y" gives 1700000000000. A name with fewer than three
					// fields counts as unparsable.
					time = Long.parseLong(tt[tt.length - 3]);
					Log.i(TAG, "checkFileTime() , currentTime=" + currentTime + ",time=" + time + ",currentTime - time >= cacheTime="
							+ (currentTime - time >= cacheTime));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					MyLog.d(TAG, "checkFileTime() ,  Long.parseLong error=" + e.getMessage());
					break;
				}

				// For now = 1,700,604,800,000 and time = 1,700,000,000,000 the gap is exactly
				// 604,800,000, so the file is deleted.
				if ((currentTime - time) >= cacheTime) {
					fileName = fi.getName();
					boolean flag = fi.delete();
					MyLog.d(TAG, "checkFileTime() , delete file = " + flag + ",fileName=" + fileName);
				}
			}
		}
	}

	/**
	 * Creates the directory first, so the pruning below lists an existing folder.
	 */
	private static void check(String filePath) {

		// 检测是否存在，如果不存在就创建
		checkFilePath(filePath);

		// 检测文件的时间戳
		checkFileTime(filePath);
	}

	/**
	 * 重命名文件
	 * 
	 * @param oldFilePath
	 * @param newFilePath
	 */
	public static boolean renameFile(String oldFilePath, String newFilePath) {
		// Returns false for equal paths or a missing source. It returns true without renaming when
		// the target exists, leaving the source in place; otherwise it returns renameTo's result.
		MyLog.d(TAG, "renameFile()");
		if (oldFilePath.equals(newFilePath)) {
			MyLog.d(TAG, "renameFile() , 新文件名和旧文件名相同...");
			return false;
		}

		File oldfile = new File(oldFilePath);
		File newfile = new File(newFilePath);

		// 旧文件不存在
		if (!oldfile.exists()) {
			MyLog.d(TAG, "renameFile() , !oldfile.exists()");
			return false;
		}

		// 已经存在新文件名的文件，则说明已经存在，直接返回
		if (newfile.exists()) {
			MyLog.d(TAG, "renameFile() , " + newFilePath + "已经存在！");
			return true;
		}

		MyLog.d(TAG, "renameFile() , oldfile.renameTo(newfile)");
		return oldfile.renameTo(newfile);
	}

	private static boolean checkDownloadFileSize(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			MyLog.d(TAG, "checkDownloadFileSize() ,  file not exist");
		} else {
			try {
				String fileName = file.getName();
				int index1 = fileName.lastIndexOf("_");
				int index2 = fileName.lastIndexOf(".");
				// Without "_" or "." the substring bounds can be wrong and throw
				// StringIndexOutOfBoundsException, which fails the check like a bad number.
				long fileSize = Long.parseLong(fileName.substring(index1 + 1, index2));
				MyLog.d(TAG, "checkDownloadFileSize() , fileSize =" + fileSize);

				if (fileSize == file.length()) {
					MyLog.d(TAG, "checkDownloadFileSize() , return fileSize the same");
					return true;
				} else {
					MyLog.d(TAG, "checkDownloadFileSize() , return fileSize not the same");
				}
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				MyLog.d(TAG, "checkDownloadFileSize() ,  Exception=" + e.getMessage());
			}
		}
		// A missing file, a size mismatch and an unparsable name all end here as false.
		return false;
	}
}
