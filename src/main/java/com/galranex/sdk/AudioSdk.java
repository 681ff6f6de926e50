/*
 * Static facade over AudioSdkImp for recording, playback, upload, download, delete and microphone
 * permission checks, with results handed back through AudioSdkListener. init must run first: it
 * stores the Activity and GLSurfaceView in static fields that every later call reads. Each
 * operation checks its inputs, then runs AudioSdkImp on the UI thread through runOnUiThread. Each
 * result is passed to queueEvent, which moves it to the GL thread of the stored view. The
 * permission methods take their own Activity, so they work before init, but their results still go
 * through queueEvent.
 */
package com.galranex.sdk;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * 
 * 类名:AudioSdk.java <br/><br/>
 * 类描述:AudioSDK  <br/><br/>
 */
public class AudioSdk {

	private static final String TAG = "AudioSdk";

	/**
	 * Set only by init and never cleared. It supplies the UI thread for every non-permission call
	 * and is read when the posted work runs, not when the call is made.
	 */
	static Activity mActivity;
	/**
	 * May be null after init. In that case every method that checks this field returns at once,
	 * and only the permission methods still reach AudioSdkImp.
	 */
	static GLSurfaceView mGLSurfaceView;

	/**
	 * Hands a result to the GL thread of the view that the latest init gave; when that init gave
	 * none, the result is delivered at once.
	 */
	private static void queueEvent(Runnable event) {
		// Read once into a local, so a concurrent init that changes the field cannot make the null
		// check and the queueEvent call see different views.
		GLSurfaceView view = mGLSurfaceView;
		if(view==null){
			event.run();
		}else{
			view.queueEvent(event);
		}
	}

	/**
	 * 函数名:init()  <br/><br/>
	 * 函数描述：初始化SDK  <br/><br/>
	 * @param GLSurfaceView  可以为null
	 * @param Activity
	 * @param String  U3D申请的uid
	 */
	public static void init(GLSurfaceView GLSurfaceView, Activity Activity , final String uid) {
		Log.d(TAG,"init(),activity="+Activity+",uid="+uid);

		// A second init overwrites both fields, and any result still waiting to be delivered goes
		// to the newer view.
		mGLSurfaceView = GLSurfaceView;
		mActivity = Activity;

		// A null Activity throws NullPointerException here. runOnUiThread runs inline on the UI
		// thread and posts otherwise, so calls made later from the same thread are handled after
		// AudioSdkImp.init.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudioSdkImp.init(mActivity,uid);
			}});
	}
	
	/**
	 * 函数名:startRecord()  <br/><br/>
	 * 函数描述：开启录音  <br/><br/>
	 * @param AudioSdkListener
	 */
	public static void startRecord(final AudioSdkListener listener) {

		MyLog.d(TAG,"startRecord(),AudioSdkListener="+listener);

		// If any of the three is null, nothing happens: the operation is not started and no
		// callback fires. A null listener therefore skips the recording entirely, not just the
		// result.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			// AudioSdkImp is always invoked on the UI thread. Its ResultListener callbacks may
			// come from any thread, because queueEvent re-routes them.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AudioSdkImp.startRecord(mActivity,new ResultListener() {

						@Override
						public void onSuccess(final String msg) {
							// The message from AudioSdkImp is passed through unchanged. Since the
							// guard required a view, delivery is on the GL thread unless a later
							// init cleared the view.
							queueEvent(new Runnable() {
								@Override
								public void run() {
									// The listener is called before the log line, so an exception
									// thrown by the listener skips the log.
									listener.onSuccess(msg);
									MyLog.d(TAG,"startRecord() , AudioSdkListener onSuccess msg="+msg);
								}
							});
						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"startRecord() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});
				}});

		}
	}

	/**
	 * 函数名:stopRecord()  <br/><br/>
	 * 函数描述：结束录音  <br/><br/>
	 * @param AudioSdkListener
	 */
	public static void stopRecord(final AudioSdkListener listener) {

		MyLog.d(TAG,"stopRecord(),AudioSdkListener="+listener);

		// Same guard as startRecord: without init, or with a null view or listener, the stop
		// request is dropped silently.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike startRecord, no Activity is passed, so stopping relies on whatever
					// state AudioSdkImp kept from the start.
					AudioSdkImp.stopRecord(new ResultListener() {

						@Override
						public void onSuccess(final String msg) {

							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(msg);
									MyLog.d(TAG,"stopRecord() , AudioSdkListener onSuccess msg="+msg);
								}
							});

						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"stopRecord() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});
				}});

		}

	}

	/**
	 * 函数名:cancelRecord()  <br/><br/>
	 * 函数描述：取消录音  <br/><br/>
	 * @param AudioSdkListener
	 */
	public static void cancelRecord(final AudioSdkListener listener) {

		MyLog.d(TAG,"cancelRecord(),AudioSdkListener="+listener);
		// A dropped cancel gives no callback, so a caller waiting on one waits forever if init was
		// skipped.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AudioSdkImp.cancelRecord(new ResultListener() {

						@Override
						public void onSuccess(final String msg) {

							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(msg);
									MyLog.d(TAG,"cancelRecord() , AudioSdkListener onSuccess msg="+msg);
								}
							});

						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"cancelRecord() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});
				}});

		}

	}


	/**
	 * 函数名:startPlay()  <br/><br/>
	 * 函数描述：play  <br/><br/>
	 * @param fileName
	 * @param AudioSdkListener
	 */
	public static void startPlay(final String fileName,final AudioSdkListener listener) {

		MyLog.d(TAG,"startPlay(),AudioSdkListener="+listener);
		// fileName is not checked here: a null or empty name reaches AudioSdkImp.startPlay as
		// given.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AudioSdkImp.startPlay(fileName,new ResultListener() {

						@Override
						public void onSuccess(final String msg) {

							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(msg);
									MyLog.d(TAG,"startPlay() , AudioSdkListener onSuccess msg="+msg);
								}
							});

						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"startPlay() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});

				}});

		}

	}

	/**
	 * 函数名:stopPlay()  <br/><br/>
	 * 函数描述：stop play  <br/><br/>
	 * @param AudioSdkListener
	 */
	public static void stopPlay(final AudioSdkListener listener) {

		MyLog.d(TAG,"stopPlay(),AudioSdkListener="+listener);
		// Same silent-drop guard as the other operations that need init.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AudioSdkImp.stopPlay(new ResultListener() {

						@Override
						public void onSuccess(final String msg) {

							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(msg);
									MyLog.d(TAG,"stopPlay() , AudioSdkListener onSuccess msg="+msg);
								}
							});

						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"stopPlay() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});

				}});

		}

	}

	/**
	 * 函数名:checkPermissions()  <br/><br/>
	 * 函数描述：检查权限是否打开  <br/><br/>
	 * AudioSdkListener onSuccess 回调 "success"，onFail 回调 "fail" <br/><br/>
	 * @param Activity
	 * @param AudioSdkListener
	 */
	public static void checkPermissions(final Activity activity ,final AudioSdkListener listener) {

		Log.d(TAG,"checkPermissions(),AudioSdkListener="+listener+",activity="+activity);

		// Only the Activity argument and the listener are checked; mActivity and the view are not
		// needed, so this works before init.
		if(listener!=null&&activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The check is synchronous and returns a boolean, which is reduced below to
					// the fixed strings.
					boolean isPer = AudioSdkImp.checkPermissions(activity);

					if(isPer){
						// With no view, the listener is called directly on the UI thread. With a
						// view, it is queued to the GL thread, so callers must handle both
						// threads. The message is always the literal "success" or "fail", never a
						// detail from AudioSdkImp.
						queueEvent(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess("success");
								Log.d(TAG,"checkPermissions() , AudioSdkListener onSuccess msg="+"success");
							}
						});

					}else{
						queueEvent(new Runnable() {
							@Override
							public void run() {
								listener.onFail("fail");
								Log.d(TAG,"checkPermissions() , AudioSdkListener onFail msg="+"fail");
							}
						});
					}

				}});

		}

	}

	/**
	 * 函数名:requestPermissions()  <br/><br/>
	 * 函数描述：申请权限  <br/><br/>
	 * @param Activity
	 */
	public static void requestPermissions(final Activity activity) {

		Log.d(TAG,"requestPermissions(),Activity="+activity);
		// No listener is taken, so this method reports nothing. The outcome is checked by passing
		// the grant result to onRequestPermissionsResult.
		if(activity!=null){

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AudioSdkImp.requestPermissions(activity);
				}});


		}
	}

	/**
	 * 函数名:onRequestPermissionsResult  <br/><br/>
	 * 函数描述：onRequestPermissionsResult  <br/><br/>
	 * AudioSdkListener onSuccess 回调 "success"，onFail 回调 "fail" <br/><br/>
	 * @param Activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 * @param AudioSdkListener
	 */
	public static void onRequestPermissionsResult(final Activity activity , final int requestCode,
			final String[] permissions, final int[] grantResults ,final AudioSdkListener listener) {

		// Arrays are concatenated through their default toString, so the log shows identities, not
		// the permission names or grant codes.
		Log.d(TAG,"onRequestPermissionsResult(),requestCode="+requestCode
				+",permissions="+permissions
				+",grantResults="+grantResults
				+",AudioSdkListener="+listener
				+",activity="+activity);
		if(listener!=null&&activity!=null){

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// requestCode, permissions and grantResults are forwarded untouched; only
					// AudioSdkImp decides whether they count as granted.
					boolean isPer = AudioSdkImp.onRequestPermissionsResult(requestCode,permissions,grantResults);

					if(isPer){
						queueEvent(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess("success");
								Log.d(TAG,"onRequestPermissionsResult() , AudioSdkListener onSuccess msg="+"success");
							}
						});

					}else{
						queueEvent(new Runnable() {
							@Override
							public void run() {
								listener.onFail("fail");
								Log.d(TAG,"onRequestPermissionsResult() , AudioSdkListener onFail msg="+"fail");
							}
						});
					}
				}});
		}

	}


	/**
	 * 函数名:download()  <br/><br/>
	 * 函数描述：download audio  <br/><br/>
	 * @param downloadUrl
	 * @param listener
	 */
	public static void download(final String downloadUrl,final AudioSdkListener listener) {

		MyLog.d(TAG,"download() , AudioSdkListener="+listener+",downloadUrl="+downloadUrl);
		// Same guard as the other operations, so a download before init returns without calling
		// the listener.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The URL is forwarded as given; any message AudioSdkImp reports, such as a
					// local path or an error text, reaches the listener unchanged.
					AudioSdkImp.download(downloadUrl,new ResultListener() {

						@Override
						public void onSuccess(final String msg) {

							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(msg);
									MyLog.d(TAG,"download() , AudioSdkListener onSuccess msg="+msg);
								}
							});

						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"download() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});

				}});

		}

	}

	/**
	 * 函数名:upload()  <br/><br/>
	 * 函数描述：upload audio  <br/><br/>
	 * @param fileName
	 * @param AudioSdkListener
	 */
	public static void upload(final String fileName,final AudioSdkListener listener) {

		MyLog.d(TAG,"upload() , AudioSdkListener="+listener+",fileName="+fileName);
		// Same guard as download; a null listener means the upload is not attempted.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The message AudioSdkImp gives on success or failure is passed through
					// unchanged.
					AudioSdkImp.upload(fileName,new ResultListener() {

						@Override
						public void onSuccess(final String msg) {

							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(msg);
									MyLog.d(TAG,"upload() , AudioSdkListener onSuccess msg="+msg);
								}
							});

						}

						@Override
						public void onFail(final String msg) {
							queueEvent(new Runnable() {
								@Override
								public void run() {
									listener.onFail(msg);
									MyLog.d(TAG,"upload() , AudioSdkListener onFail msg="+msg);
								}
							});
						}
					});

				}});
		}

	}

	/**
	 * 函数名:delete()  <br/><br/>
	 * 函数描述：delete audio  <br/><br/>
	 * AudioSdkListener onSuccess 回调 "success"，onFail 回调 "fail" <br/><br/>
	 * @param fileName
	 * @param AudioSdkListener
	 */
	public static void delete(final String fileName,final AudioSdkListener listener) {

		MyLog.d(TAG,"delete() , AudioSdkListener="+listener+",fileName="+fileName);
		// Although delete uses neither the Activity beyond its UI thread nor the view for work, it
		// still requires both from init.
		if(listener!=null&&mActivity!=null&&mGLSurfaceView!=null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The deletion runs synchronously on the UI thread. Its boolean is reduced to
					// the literal "success" or "fail", with no detail about the cause.
					boolean isSuc = AudioSdkImp.delete(fileName);

					if(isSuc){
						queueEvent(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess("success");
								MyLog.d(TAG,"delete() , AudioSdkListener onSuccess msg="+"success");
							}
						});

					}else{
						queueEvent(new Runnable() {
							@Override
							public void run() {
								listener.onFail("fail");
								MyLog.d(TAG,"delete() , AudioSdkListener onFail msg="+"fail");
							}
						});
					}
				}});
		}

	}

}
