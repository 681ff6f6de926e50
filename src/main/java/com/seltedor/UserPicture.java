/*
 * Lets the user pick an avatar from the gallery or the camera, crops it to a set size and saves it
 * as a JPEG, reporting a status string to a native callback. getUserPicture stores the target
 * path, size and callback id, then shows a chooser on the UI thread. Results come back through
 * onActivityResult, which the host Activity must forward: it starts the crop through
 * startZoomInNewThread and, on the crop result, saves the bitmap. Outcomes are reported through
 * callOnShowDialogResult, which clears the callback id after calling it. The static instance is
 * whichever object was constructed last.
 */
package com.seltedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserPicture {
    private static final String TAG = "UserPicture";
    /**
     * The array order fixes the indexes handled in showDialog: 0 opens the gallery and 1 opens the
     * camera.
     */
    private String items[] = { "选择本地图片", "拍照" };
    private Activity m_activity;

	
    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
    /* 请求码 */
    private static final int IMAGE_REQUEST_CODE = 200;
    private static final int CAMERA_REQUEST_CODE = 201;
    /**
     * The three request codes must stay distinct, because onActivityResult tells the gallery,
     * camera and crop results apart only by these codes.
     */
    private static final int RESULT_REQUEST_CODE = 202;

    private String m_path;
    /**
     * This crop size applies until getUserPicture sets one; the callback overload always sets 320
     * by 320.
     */
    private int m_width = 100;
    private int m_height = 100;
    /**
     * Zero means no native callback is pending, and callOnShowDialogResult then only logs.
     */
    private long m_lk_callback_id = 0;

    private static UserPicture m_instance = null;

    /**
     * Each construction replaces the static instance, so getInstance returns null before the first
     * object is built and the newest one afterwards.
     */
    public UserPicture(Activity activity){
        m_activity = activity;
        m_instance = this;
    }

    public static UserPicture getInstance() {
        return m_instance;
    }

    /**
     * The fields are set before the dialog is posted, so the later crop and save steps use this
     * path and size even though showDialog runs on the UI thread.
     */
    public void getUserPicture(String path, int width, int height) {
        m_path = path;
    	m_width = width;
    	m_height = height;
        m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });

    	return;
    }

    public void getUserPicture(String path, long lua_callback){
        Log.i(TAG, "getUserPicture" + path);
        // For example, getUserPicture(path, 7) stores callback id 7 and crops to 320 by 320, and
        // the status string is sent to id 7.
        m_lk_callback_id = lua_callback;
        getUserPicture(path, 320, 320);
        return;
    }

    private void callOnShowDialogResult(final String result) {
        Log.i(TAG, "callOnShowDialogResult:" + result);
        // The zero check runs on the calling thread, while the reset to zero happens inside the
        // posted Runnable, after the native call.
        if (m_lk_callback_id == 0){
            Log.i(TAG, "callOnShowDialogResult:callbackid is zero.");
            return;
        }

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] types = new int[5];
                double[] ds = new double[5];
                String[] ss = new String[5];
                
                types[0] = PlatformCallResult.TypeString;
                ss[0] = result;
                
                SDKCallback.nativePlatformCallback(m_lk_callback_id, true, 1, types, ds, ss);
                // Clearing the id makes the callback one-shot: any later call for this request
                // stops at the zero check.
                m_lk_callback_id = 0;
            }
        });
        return;
    }

    private void showDialog() {

        // Picking a list item only launches the next Activity. The cancel button is the only place
        // a status is reported from here; all other outcomes come from onActivityResult.
        new AlertDialog.Builder(m_activity)
            .setTitle("设置头像")
            .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            Intent intentFromGallery = new Intent();
                            intentFromGallery.setType("image/*"); // 设置文件类型
                            intentFromGallery
                                .setAction(Intent.ACTION_GET_CONTENT);
                            m_activity.startActivityForResult(
                                                                 intentFromGallery, IMAGE_REQUEST_CODE);
                            break;
                        case 1:

                            Log.i(TAG, "CAMERA_REQUEST_CODE");
                            Intent intentFromCapture = new Intent(
                                                                  MediaStore.ACTION_IMAGE_CAPTURE);
                            // 判断存储卡是否可用，存储照片文件
                            if (hasSdcard()) {
                                // Without mounted storage, the camera intent gets no output file,
                                // and onActivityResult then rechecks hasSdcard and reports
                                // sd_card_not_exists.
                                intentFromCapture.putExtra(
                                                           MediaStore.EXTRA_OUTPUT,
                                                           Uri.fromFile(new File(Environment
                                                                                 .getExternalStorageDirectory(),
                                                                                 IMAGE_FILE_NAME)));
                            }

                            m_activity.startActivityForResult(
                                                                 intentFromCapture,
                                                                 CAMERA_REQUEST_CODE);
                            break;
                        }
                    }
                })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callOnShowDialogResult("canceled");
                        dialog.dismiss();
                    }
                }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:" + requestCode + " resultCode:" + resultCode);
        // A cancel is reported for any of the three request codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            callOnShowDialogResult("canceled");
            return;
        }

        // Results whose codes are not among the three below are ignored without a report.
        switch (requestCode) {
        case IMAGE_REQUEST_CODE:
            Log.i(TAG, "IMAGE_REQUEST_CODE");
            Uri s_uri = data.getData();
            startZoomInNewThread(s_uri);
            break;
        case CAMERA_REQUEST_CODE:
        {
            Log.i(TAG, "CAMERA_REQUEST_CODE");
	    if (hasSdcard()) {
                // This is the same file handed to the camera. IMAGE_FILE_NAME starts with "/", so
                // appending it to the storage directory gives the path that File(dir, name) built
                // in showDialog.
                File tempFile = new File(Environment.getExternalStorageDirectory()
                                         + IMAGE_FILE_NAME);
                Uri camera_uri = Uri.fromFile(tempFile);
                startZoomInNewThread(camera_uri);
            } else {
                Toast.makeText(m_activity, "未找到存储卡，无法存储照片！",
                               Toast.LENGTH_LONG).show();
                callOnShowDialogResult("sd_card_not_exists");
            }
        }
            break;
        case RESULT_REQUEST_CODE:
        {
            Log.i(TAG, "RESULT_REQUEST_CODE");
	    // The cropped bitmap arrives in the result's extras because startPhotoZoom asks for
	    // return-data.
	    if (data != null) {
                getImpageToFile(data);
            } else {
                callOnShowDialogResult("image_data_null");
            }
        }
        break;
        }

        return;
    }

    /**
     * The worker thread sleeps 1 ms and then posts back to the UI thread. As a result, the crop
     * Activity is started in a later UI-thread task, after the current onActivityResult has
     * returned.
     */
    public void startZoomInNewThread(Uri uri) {
        final Uri s_uri = uri;
        Thread ta = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 回到UI线程启动裁剪
                    m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPhotoZoom(s_uri);
                            }
                        });
                }
            });
        ta.start();
    }

    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect and output extras both use the stored size, e.g. 320 by 320 asks for a 1:1
        // crop scaled to 320 by 320 pixels.
        intent.putExtra("aspectX", m_width);
        intent.putExtra("aspectY", m_height);
        intent.putExtra("outputX", m_width);
        intent.putExtra("outputY", m_height);
        intent.putExtra("return-data", true);
        m_activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void getImpageToFile(Intent data) {
        Bundle extras = data.getExtras();
        // Both checks are needed: a result may carry no extras at all, or extras without a data
        // bitmap, and either case reports get_image_data_failed.
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            saveToFile(photo, m_path);
        } else {
            callOnShowDialogResult("get_image_data_failed");
        }
    }

    private boolean saveToFile(Bitmap bm, String path) {
        Log.i(TAG, "saveToFile " + path);
        File f = new File(path);
        // Any existing file at the path is removed before writing, so the saved avatar replaces
        // it.
        if (f.exists()) {
            f.delete();
        }

        try (FileOutputStream out = new FileOutputStream(f)) {

            // The image is written as JPEG at quality 90, whatever extension the path has.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "save img success");
            callOnShowDialogResult("succeeded");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callOnShowDialogResult("save_file_not_found");
        } catch (IOException e) {
            e.printStackTrace();
            callOnShowDialogResult("save_file_error");
        }

        callOnShowDialogResult("save_file_failed");
        return false;
    }

    public static boolean hasSdcard() {
        boolean result = false;
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        } else {
            result = false;
            Log.w(TAG, "has no sdcard");
        }
        return result;
    }
}
