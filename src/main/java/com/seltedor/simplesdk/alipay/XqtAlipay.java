/*
 * Pays through the XqtPayForZFB SDK in three steps that must run in order. First, pay parses the
 * JSON into the static order and launches AliPayActivity on the UI thread. Next, that Activity's
 * onCreate calls startPay, which copies the order into XqtPayForZFB's static fields and calls
 * Transit. Last, its onActivityResult calls callback to notify the listener. All three steps share
 * the static order and payListener, and each pay call replaces them.
 */
package com.seltedor.simplesdk.alipay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.seltedor.simplesdk.PayListener;
import com.xqt.now.paysdk.XqtPayForZFB;

import org.json.JSONException;
import org.json.JSONObject;

public class XqtAlipay {

    enum PayResult {
    	SUCCESS, FAIL, CANCEL;
    }
    
    private static final String TAG = "XqtAlipay";

    private static void prePayMessage(String mhtOrderNo, int mhtOrderAmt, String mhtOrderName, String mhtOrderDetail,String consumerId, String notifyUrl, String sign) {
        Log.d(TAG, "orderId=" + mhtOrderNo + ", amount=" + mhtOrderAmt +", orderName=" + mhtOrderName +", orderDetail=" + mhtOrderDetail + ", consumerId=" + consumerId + ", notifyUrl=" + notifyUrl+ ", sign=" + sign);
        // Amounts arrive in whole units and go out in cents as text, so an amount of 6 becomes
        // "600".
        int ammountCent = mhtOrderAmt * 100;//以分为单位传入
        XqtPayForZFB.consumerId = consumerId;
        XqtPayForZFB.mhtOrderName = mhtOrderName;
        XqtPayForZFB.mhtOrderAmt = "" + ammountCent;
        XqtPayForZFB.mhtOrderDetail = mhtOrderDetail;
        XqtPayForZFB.mhtOrderNo = mhtOrderNo;
        XqtPayForZFB.notifyUrl = notifyUrl;
        XqtPayForZFB.superid = "100000";
        XqtPayForZFB.sign = sign;
    }
	
	public static class Order{
	    public String id;
	    public String orderName;
	    public String orderDetail;
	    public int amount;
	    public String consumerId;
	    public String notifyUrl;
	    public String sign;
	    public Order(String id, int amount, String payName, String payDesc, String consumerID, String payOrderNotice, String sign){
	    	this.id = id;
	    	this.amount = amount;
	    	this.orderName = payName;
	    	this.consumerId = consumerID;
	    	this.notifyUrl = payOrderNotice;
	    	this.orderDetail = payDesc;
	    	this.sign = sign;
	    }
    }
	private static Order order;
    private static PayListener payListener = null;
    static void startPay(Activity activity){
    	// Reads the static order, so it must run only after pay has parsed one; otherwise order is
    	// null and this throws NullPointerException.
    	prePayMessage(order.id, order.amount, order.orderName, order.orderDetail, order.consumerId, order.notifyUrl, order.sign);
    	XqtPayForZFB.Transit(activity);
    }
    
    static void callback(PayResult result, String msg){
    	switch (result) {
		case SUCCESS:
			payListener.onSuccess(order.id);
			break;
		// FAIL and CANCEL both call onFail with the stored order id and the message passed in.
		case FAIL:
		case CANCEL:
			payListener.onFail(order.id, msg);
		default:
			break;
	    }
    }
    
    public static void pay(final Activity activity, String orderid, String payParamsJson, final PayListener listener){
    	XqtAlipay.payListener = listener;
    	Log.i(TAG, "payParamsJson="+payParamsJson);
		try {
			  JSONObject jsonObj = new JSONObject(payParamsJson);
			  // All seven keys are required and amount must be readable as an int; a missing or
			  // bad key reports failure with the caller's orderid, and no Activity is started.
			  String tmpOrderid = jsonObj.getString("order");
			  int amount = jsonObj.getInt("amount");
			  String orderName = jsonObj.getString("orderName");
			  String orderDetail = jsonObj.getString("orderDetail");
			  String sign = jsonObj.getString("sign");
			  String notifyUrl = jsonObj.getString("notify_url");
			  String consumerId = jsonObj.getString("consumer_id");
	          order = new Order(tmpOrderid, amount, orderName, orderDetail, consumerId, notifyUrl, sign);
	    } catch (JSONException e) {
			e.printStackTrace();
			listener.onFail(orderid, "充值参数错误");
			return;
		}
        //弹出一个Activity.并进行支付
        final Intent intent = new Intent(activity, AliPayActivity.class);
        // startActivity is posted to the UI thread, so pay can be called from any thread.
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
    }
}
