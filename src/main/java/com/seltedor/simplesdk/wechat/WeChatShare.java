/*
 * Shares a web link or a picture to WeChat chats or Timeline through the WeChat SDK. init must run
 * first, since it sets the application context and the registered api that both share methods use.
 * Each share call stores its listener in shareListener, and input errors are reported to it at
 * once. After api.sendReq, the outcome arrives only when wxCallback is handed the SDK response,
 * which reports to the listener and then clears it. The link share uses a 100x100 thumbnail taken
 * from the given file or the app icon; the picture share sends the full image with a thumbnail
 * whose longer side is 150.
 */
package com.seltedor.simplesdk.wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.utils.Util;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare {

	private static final String TAG = "WeChatShare";

	private static Context appContext;

	/**
	 * Created and registered with wxAppId in init; every share sends through it.
	 */
	private static IWXAPI api;
	
	public static final String WAY_WECHAT_LARGE_IMAGE = "way_wechat_large_image";  // 切换成大图分享的方式
    public static final String WAY_WECHAT_WEBPAGE_URL = "way_wechat_webpage_url";	// 链接分享的方式
	
	public static final String TYPE_WECHAT_SESSION = "type_wechat_session";
	public static final String TYPE_WECHAT_TIMELINE = "type_wechat_timeline";
	
	public interface WeChatShareListener {
		public void onSuccess(String message);
		public void onFail(String message);
	}
	
	/**
	 * Listener of the latest share call; a new call replaces it, and wxCallback clears it after
	 * one report.
	 */
	public static WeChatShareListener shareListener;
	
	public static void init(Context context, String wxAppId){
		appContext = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(appContext, wxAppId, true);
		api.registerApp(wxAppId);
	}
	
	private static String buildTransaction(final String type) {
		// Appends the current time in milliseconds, so type webpage at 12345 ms gives
		// webpage12345; a null type gives the bare time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	public static void shareWebpageUrl(String url, String title, String desc, String picPath,
			String shareType, WeChatShareListener listener){
		Log.i(TAG, "shareWebpageUrl");
		shareListener = listener;
		// An empty or null url fails at once and nothing is sent.
		if(TextUtils.isEmpty(url)) {
			shareListener.onFail("url不能为空");
		} else {
			WXWebpageObject webObj = new WXWebpageObject();
			webObj.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webObj);
			msg.title = title;
			msg.description = desc;
			Bitmap bitmap;
            boolean isAppIcon = false;
			// A path to an existing file is decoded; a missing file or an empty path falls back to
			// the app icon, and a null icon fails the share.
			if(!TextUtils.isEmpty(picPath)){
				File picFile = new File(picPath);
				if(picFile.exists()) {
					bitmap = BitmapFactory.decodeFile(picPath);
				} else {
					bitmap = getApplicationIcon(appContext);
                    isAppIcon = true;
					if(bitmap == null){
						shareListener.onFail("无图片使用");
						return;
					}
				}
			} else {
				bitmap = getApplicationIcon(appContext);
                isAppIcon = true;
				if(bitmap == null){
					shareListener.onFail("无图片使用");
					return;
				}
			}
			
			// Catches a file that decodeFile could not read, which returns null, as well as a
			// recycled bitmap, and reports both as a picture error.
			if(bitmap != null && !bitmap.isRecycled()){
                // zoomImg scales each axis separately, so a 200x50 picture becomes a stretched
                // 100x100 rather than keeping its proportions.
                Bitmap dstBitmap = zoomImg(bitmap, 100, 100);
                // The app icon belongs to its drawable and is never recycled here; the original is
                // also kept when zoomImg handed back the same object.
                if(!isAppIcon && dstBitmap != bitmap) {
                    bitmap.recycle();
                }
				msg.thumbData = Util.bmpToByteArray(dstBitmap, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Only TYPE_WECHAT_TIMELINE posts to Timeline; any other value, null included,
				// goes to a chat.
				if(TYPE_WECHAT_TIMELINE.equals(shareType)) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				api.sendReq(req);
			} else {
				shareListener.onFail("图片错误");
			}
		}
	}
	
	public static void wxCallback(SendMessageToWX.Resp resp) {
		Log.i(TAG, "wxCallback:errStr=" + resp.errStr);
		Log.i(TAG, "wxCallback:errCode=" + resp.errCode);
		// Responses that arrive after the listener was cleared, or when no share set one, are only
		// logged.
		if(shareListener != null) {
			if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
				shareListener.onSuccess("success");
			} else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				shareListener.onFail("取消微信分享");
			} else {
				shareListener.onFail(resp.errStr);
			}
			shareListener = null;
		}
	}
	
	public static void shareImg(String picPath, String shareType, WeChatShareListener listener) {
		Log.i(TAG, "shareImg");
		shareListener = listener;
		if(TextUtils.isEmpty(picPath)){
			shareListener.onFail("图片地址为空");
		} else {
			File picFile = new File(picPath);
			if(!picFile.exists()) {
				shareListener.onFail("图片地址错误");
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the dimensions, without allocating pixels, so the thumbnail can be
				// sized before the full decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picPath, options);
				int bitmapWidth = options.outWidth;
				int bitmapHeight = options.outHeight;

				// A file that is not a decodable image leaves width and height non-positive.
				if (bitmapWidth > 0 && bitmapHeight > 0) {
					int dstHeight, dstWidth;
					float rate = (float) bitmapWidth / bitmapHeight;
					// The longer side becomes 150 with the ratio kept: 600x300 has rate 2.0 and
					// gives 150x75, 300x600 gives 75x150, and a square takes the else branch for
					// 150x150. Math.max stops a thin picture such as 3000x10 from getting a height
					// of 0.
					if (bitmapWidth > bitmapHeight) {
						dstWidth = 150;
						dstHeight = Math.max(1, (int) (dstWidth / rate));
					} else {
						dstHeight = 150;
						dstWidth = Math.max(1, (int) (dstHeight * rate));
					}
					
					Log.i("WechatShare", "bitmapWidth=" + bitmapWidth + ",bitmapHeight="
							+ bitmapHeight + ",rate" + rate + ",dstHeight=" + dstHeight
							+ ",dstWidth=" + dstWidth);
					
					Bitmap mBitmap = BitmapFactory.decodeFile(picPath);
					if(mBitmap == null){
						shareListener.onFail("图片错误");
					} else {
						WXImageObject imgObj = new WXImageObject(mBitmap);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, true);
						// createScaledBitmap returns the source itself when the sizes already
						// match, so the source is recycled only when a new thumbnail was made.
						if(thumbBmp != mBitmap) {
							mBitmap.recycle();
						}
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Here the transaction is the bare time, with no type prefix such as
						// buildTransaction adds.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						if(TYPE_WECHAT_TIMELINE.equals(shareType)) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}
						api.sendReq(req);
					}
				} else {
					shareListener.onFail("图片解析错误");
				}
			}
		}
	}

    private static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return newbm;
    }

    private static Bitmap getApplicationIcon(Context context){
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        Bitmap bitmap = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package lookup fails, and callers treat null as having no
            // picture.
            return bitmap;
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        // icons that are not bitmaps (e.g. adaptive icons) yield no bitmap
        if(d instanceof BitmapDrawable){
            BitmapDrawable bd = (BitmapDrawable) d;
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }

}
