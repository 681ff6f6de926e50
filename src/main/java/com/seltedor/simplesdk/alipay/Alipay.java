/*
 * Pays through the Alipay SDK's PayTask. pay takes order info and a sign that arrive ready-made in
 * a JSON string, while demopay builds the order and signs it locally with getOrderInfo and
 * md5Sign. Both paths store the order and listener in static fields, run the blocking PayTask.pay
 * on a new thread and pass its result string to handlePayResult. handlePayResult shows a toast and
 * calls the listener. Each call replaces the static fields, so handlePayResult reports to
 * whichever call came last.
 */
package com.seltedor.simplesdk.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.seltedor.simplesdk.PayListener;
import com.seltedor.simplesdk.SimpleSDK;
import com.seltedor.simplesdk.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay {
    
    /**
     * 充值商户信息
     */
    private static final String TAG = "Alipay";
	public static final String ALIPAY_PKG_NAMG = "com.eg.android.AlipayGphone";
    // 商户PID
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "seller@pay.example";
    // MD5签名密钥
    public static final String MD5_KEY = "YOUR_MD5_KEY";
    
	/**
	 * Runs on the pay thread; SimpleSDK.showToast moves the toast to the UI thread, but the
	 * listener is called on this thread.
	 */
	private static void handlePayResult(String strRet) {
        Result resultObj = new Result(strRet);
        String resultStatus = resultObj.resultStatus;
        System.out.println("resultObj.memo:"+resultObj.memo);
        System.out.println("resultObj.result:"+resultObj.result);
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) { // 成功
        	SimpleSDK.showToast("支付成功！");
        	payListener.onSuccess(order.id);
        } else if (TextUtils.equals(resultStatus, "8000")) { // 确认中
        	SimpleSDK.showToast("支付结果确认中");
        	payListener.onSuccess(order.id);
        } else if (TextUtils.equals(resultStatus, "6001")) { // 用户中途取消
        	SimpleSDK.showToast("支付取消");
        	payListener.onFail(order.id, "支付取消");
        } else { // 其他值就可以判断为支付失败
        	SimpleSDK.showToast("支付失败");
        	// For any other status, the failure message is the parsed result field, not memo.
        	payListener.onFail(order.id, resultObj.result);
        }
	}
	
	/**
	 * Order holder used only for payment and separate from com.seltedor.simplesdk.Order; its
	 * fields are package-private.
	 */
	public static class Order{
		String id;
		String orderInfo;
		String sign;
		public Order(String id, String orderInfo, String sign) {
			this.id = id;
			this.orderInfo = orderInfo;
			this.sign = sign;
		}
	}
	
	private static Order order;
	private static PayListener payListener;
	
	public static void pay(final Activity activity, String orderid, String payParamsJson, final PayListener listener) {
		Alipay.payListener = listener;
		Log.d(TAG, payParamsJson);
		try {
			// The keys order_info, sign and order are required; if one is missing, JSONException
			// reports failure with the caller's orderid, not the id from the JSON.
			JSONObject jsonObj = new JSONObject(payParamsJson);
			//获取消息对象中的数据  
			String orderInfo = jsonObj.getString("order_info");  
			String sign = jsonObj.getString("sign");
			String tmpOrderid = jsonObj.getString("order");
            order = new Order(tmpOrderid, orderInfo, sign);
	    } catch (JSONException e) {
			e.printStackTrace();
			listener.onFail(orderid, "充值参数错误");
			return;
		}
	    //准备好payinfo
		final String payInfo = order.orderInfo+"&sign=\"" + order.sign.toLowerCase(Locale.ENGLISH) + "\"&" + getSignType();
  	  	Log.d(TAG, payInfo);
		// 构造PayTask 对象
  	  	Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                  PayTask alipay = new PayTask(activity);
                  // PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
                  // thread.
                  String strRet = alipay.pay(payInfo, true);  
                  handlePayResult(strRet);
                }
            };
        Thread payThread = new Thread(payRunnable);  
        payThread.start();
	}
	
	//测试使用
	public static void demopay(final Activity activity, final String goods, final String goodsDescription, final float amount, final String orderId, PayListener callback) {
		Alipay.payListener = callback;
		// The float amount becomes text through string concatenation, so 0.01f gives "0.01" and 1f
		// gives "1.0".
		String orderInfo = getOrderInfo(goods, goodsDescription, "" + amount, orderId);
		// The stored order keeps the raw sign while payInfo gets the URL-encoded one; if encoding
		// fails, payInfo falls back to the raw sign.
		String sign = md5Sign(orderInfo);
	    order = new Order(orderId, orderInfo, sign);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
        Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                  PayTask alipay = new PayTask(activity);
                  String strRet = alipay.pay(payInfo, true);  
                  handlePayResult(strRet);
                }
            };
        Thread payThread = new Thread(payRunnable);  
        payThread.start();
	}

    private static final String NOTIFY_URL = "http://pay.example:88/alipay_recharge";
	/**
	 * 生成订单信息
	 * 
	 * @param subject
	 *            商品名字
	 * @param body
	 *            商品描述
	 * @param price
	 *            商品金额
	 * @param orderId
	 *            订单编号，必须唯一（建议采用网站唯一订单号）
	 * @return orderInfo 订单信息
	 */
	public static String getOrderInfo(String subject, String body,
			String price, String orderId) {

		// 商品详情
		String orderInfo = "body=" + "\"" + body + "\"";

		// 设置未付款交易的超时时间 默认30分钟，一旦超时，该笔交易就会自动被关闭。 取值范围：1m～15d。 m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）
		orderInfo += "&it_b_pay=\"30m\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

		// 签约合作者身份ID
		orderInfo += "&partner=" + "\"" + PARTNER + "\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// The result is key="value" pairs joined by & in a fixed order, from body through
		// it_b_pay, notify_url, out_trade_no and the rest to _input_charset; each part is logged
		// below.
		Log.i("PARTNER", PARTNER);
		Log.i("SELLER", SELLER);
		Log.i("orderId", orderId);
		Log.i("subject", subject);
		Log.i("body", body);
		Log.i("price", price);
		Log.i("orderInfo", orderInfo);
		return orderInfo;
	}

	/**
	 * 获取签名字符串
	 * 
	 * @param content
	 *            待签名订单信息
	 * @return 签名
	 */
	public static String md5Sign(String content) {
		// The key is appended to the content before hashing, so for a given key the same content
		// always yields the same sign.
		return MD5.getMD5Str(content + MD5_KEY);
	}

	/**
	 * 获取签名方式
	 * 
	 * @return 签名方式参数
	 */
	public static String getSignType() {
		// The fixed sign_type="MD5" suffix that both pay paths place after the sign.
		return "sign_type=" + "\"MD5\"";
	}
}
