/*
 * Runs a WeChat payment through a web gateway, using static state shared with WeChatPayActivity.
 * pay parses the order JSON into the static order, keeps the listener and opens WeChatPayActivity,
 * whose onCreate calls startPay. startPay sends the order to the gateway on a background task,
 * cuts the payment link out of the reply and opens it in WeChat, then sets isPaying. When the
 * activity resumes with isPaying set, it calls queryResult, whose task reads the order state,
 * reports success or failure to the listener and finishes the activity. pay must run first, since
 * the other methods and both tasks read order, payListener and mActivity.
 */
package com.seltedor.simplesdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.seltedor.simplesdk.PayListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay {

	private static final String TAG = "WeChatPay";
	/**
	 * Set by startPay; PullWX and both tasks use it for progress text, toasts and finishing the
	 * payment screen.
	 */
	private static WeChatPayActivity mActivity;
	/**
	 * True from the moment WeChat is launched until the query task reports an outcome;
	 * WeChatPayActivity.onResume reads it to decide whether to query.
	 */
	public static boolean isPaying;
	/**
	 * Order of the payment in progress, replaced by each successful pay call and read by every
	 * later step.
	 */
	private static Order order;
	private static PayListener payListener = null;

	public interface QueryListener {
		public void onFinish();
	}

	enum PayResult {
		SUCCESS, FAIL, CANCEL;
	}

	static void startPay(Activity activity) {
		mActivity = (WeChatPayActivity) activity;
		// Only notifyUrl and orderName are URL-encoded; the other order values go into the query
		// as given, so the signature must already match them.
		String reqUrl = "https://www.zhifuka.net/gateway/weixin/wap-weixinpay.asp?customerid="
				+ order.consumerId
				+ "&sdcustomno="
				+ order.id
				+ "&orderAmount="
				+ order.amount
				+ "&cardno=41"
				+ "&noticeurl="
				+ Uri.encode(order.notifyUrl)
				+ "&backurl=www.studio.example"
				+ "&mark=APP"
				+ "&remarks="
				+ Uri.encode(order.orderName)
				+ "&VSystem=2"
				+ "&zftype=2"
				+ "&sign="
				+ order.sign;
		Log.d(TAG, "reqUrl=" + reqUrl);
		GetPaystrAsyncTask getAsyncTask = new GetPaystrAsyncTask();
		// The HTTP call runs off the main thread, and its reply is handled in
		// GetPaystrAsyncTask.onPostExecute back on the main thread.
		getAsyncTask.execute(new String[] { reqUrl });
	}

	/**
	 * CANCEL and FAIL both reach onFail with msg, so the listener cannot tell them apart; only
	 * SUCCESS calls onSuccess.
	 */
	static void callback(PayResult payResult, String msg) {
		switch (payResult) {
		case SUCCESS:
			payListener.onSuccess(order.id);
			break;
		case CANCEL:
			payListener.onFail(order.id, msg);
			break;
		case FAIL:
			payListener.onFail(order.id, msg);
			break;
		default:
			break;
		}
	}

	public static class Order {
		public String id;
		public int amount;
		public String orderName;
		public String orderDetail;
		public String consumerId;
		public String notifyUrl;
		public String sign;
		public String querySign;

		public Order(String id, int amount, String orderName,
				String orderDetail, String consumerId, String notifyUrl,
				String sign, String querySign) {
			super();
			this.id = id;
			// Stores the amount times 100, so an input of 5 is sent to the gateway as 500.
			this.amount = amount * 100;
			this.orderName = orderName;
			this.consumerId = consumerId;
			this.notifyUrl = notifyUrl;
			this.orderDetail = orderDetail;
			this.sign = sign;
			this.querySign = querySign;
		}

	}

	public static void pay(Activity activity, String orderid,
			String payParamsJson, PayListener listener) {
		payListener = listener;
		try {
			// A missing key or a value of the wrong type throws JSONException, which reports
			// failure under the caller's orderid and returns before the activity is started.
			JSONObject jsonObj = new JSONObject(payParamsJson);
			String tmpOrderid = jsonObj.getString("order");
			int amount = jsonObj.getInt("amount");
			String orderName = jsonObj.getString("orderName");
			String orderDetail = jsonObj.getString("orderDetail");
			String sign = jsonObj.getString("sign2");
			String notifyUrl = jsonObj.getString("notify_url");
			String consumerId = jsonObj.getString("consumer_id");
			String querySign = jsonObj.getString("query_sign");
			// From here on the listener receives the id taken from the JSON order field, not the
			// orderid argument.
			order = new Order(tmpOrderid, amount, orderName, orderDetail,
					consumerId, notifyUrl, sign, querySign);
		} catch (JSONException e1) {
			e1.printStackTrace();
			listener.onFail(orderid, "充值参数错误");
			return;
		}

		final Intent intent = new Intent(activity, WeChatPayActivity.class);
		Runnable startActivity = new Runnable() {
			public void run() {
				activity.startActivity(intent);
			}
		};
		// Posted to the UI thread so that pay may be called from any thread.
		activity.runOnUiThread(startActivity);
	}

	private static void PullWX(String pay_str) {
		// Relies on WeChatLogin.api already being created; without WeChat installed, the user is
		// told, the listener fails and the screen closes.
		if (isWeixinAvilible()) {
			Uri uri = Uri.parse(pay_str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
			// Set after launching WeChat so that the next onResume of the payment screen, when the
			// user comes back, runs queryResult.
			isPaying = true;
			mActivity.setProgressText("启动微信支付...");
		} else {
			Toast.makeText(mActivity.getApplicationContext(), "未安装微信", Toast.LENGTH_LONG).show();
			payListener.onFail(order.id, "未安装微信");
			mActivity.finish();
		}
	}

	public static void queryResult() {

		// Signed with querySign rather than sign; the two are separate values from the payment
		// JSON.
		String reqUrl = "https://www.zhifuka.net/gateway/zx_orderquery.asp?customerid="
				+ order.consumerId
				+ "&sdcustomno="
				+ order.id
				+ "&mark=APP" + "&sign=" + order.querySign;

		QueryResultAsyncTask asyncTask = new QueryResultAsyncTask();
		mActivity.setProgressText("查询支付结果...");
		asyncTask.execute(new String[] { reqUrl });
	}

	/**
	 * 判断设备是否安装了微信客户端
	 */
	static boolean isWeixinAvilible() {
		return WeChatLogin.api.isWXAppInstalled();
	}

	static class GetPaystrAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = ServerToClient(params[0]);
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("XqtPay", "result=" + result);

			// ServerToClient returns an empty string on any network error or non-200 status, so
			// that case counts as an order failure.
			if (TextUtils.isEmpty(result)) {
				payListener.onFail(order.id, "下单失败");
				mActivity.finish();
				return;
			}

			// The link is the text between these two markers; for example, a reply ending in <item
			// name="url" value="X" /></items></fill> yields X.
			String index_start = "<item name=\"url\" value=\"";
			String index_end = "\" /></items></fill>";

			String pay_str = "";
			try {
				// If the end marker is absent, indexOf returns -1 and substring throws, which the
				// catch turns into an order failure.
				pay_str = result.substring(result.indexOf(index_start)
						+ index_start.length(), result.indexOf(index_end));
			} catch (Exception e) {
				e.printStackTrace();
				payListener.onFail(order.id, "下单失败");
				mActivity.finish();
				return;
			}

			Log.i("XqtPay", "pay_str=" + pay_str);
			PullWX(pay_str);

		}
	}

	static class QueryResultAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = ServerToClient(params[0]);
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("XqtPay", "query result=" + result);
			if (TextUtils.isEmpty(result)) {
				payListener.onFail(order.id, "查询失败");
				// isPaying is cleared on every outcome, so later resumes of the screen do not
				// query again.
				isPaying = false;
				mActivity.finish();
				return;
			}
			String index_start = "<item name=\"state\" value=\"";
			String index_end = "\" /><item name=\"sd51no";

			String query_result;
			try {
				// Takes the text between the state markers; for ...value="1" /><item
				// name="sd51no... it gives 1.
				query_result = result.substring(result.indexOf(index_start)
						+ index_start.length(), result.indexOf(index_end));
			} catch (Exception e) {
				// response without the expected state item counts as a failed query
				e.printStackTrace();
				query_result = "";
			}

			Log.i("XqtPay", "query_result=" + query_result);

			if (TextUtils.isEmpty(query_result)) {
				payListener.onFail(order.id, "查询失败");
				isPaying = false;
				mActivity.finish();
				return;
			}
			isPaying = false;
			// Only the exact state 1 counts as paid; any other non-empty state reports a failure.
			if (query_result.equals("1")) {
				payListener.onSuccess(order.id);
			} else {
				payListener.onFail(order.id, "支付失败");
			}
			mActivity.finish();
		}

	}

	/**
	 * Returns the GBK-decoded body of a GET that answers 200, and an empty string for any other
	 * status or any exception, which callers read as failure.
	 */
	static String ServerToClient(String weburl) {
		String json = "";
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(weburl);
			// 打开http连接
			conn = (HttpURLConnection) url.openConnection();
			// 默认为GET方式提交数据，注意方法是大写
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();

				json = readData(inStream, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs on both the success and error paths.
				conn.disconnect();
			}
		}

		return json;
	}

	static String readData(InputStream inSream, String charsetName)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads in chunks of up to 1024 bytes until end of stream.
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inSream.close();
		// Decoding only after all bytes are gathered keeps multi-byte GBK characters that span a
		// chunk boundary intact.
		return new String(data, charsetName);
	}

}
