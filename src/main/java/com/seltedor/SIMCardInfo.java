/*
 * Reads SIM identity from TelephonyManager and maps operator codes to the MOBILE, UNICOM and
 * TELECOM labels. The constructor captures IMSI and ICCID once, so getImsi, getICCID and both
 * provider-name methods work from that snapshot. The phone-number methods query the line number
 * afresh on each call. getOperatorBySlot reaches a per-slot operator method through reflection and
 * returns null when that fails.
 */
package com.seltedor;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SIMCardInfo
{
	public static final String MOBILE = "Mobile";
	
	public static final String UNICOM = "Unicom";
	
	public static final String TELECOM = "Telecom";

	private String IMSI = "";
	
	private String ICCID = "";

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context)
	{
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// IMSI is kept as returned, possibly null, and the provider-name methods test for null.
		// ICCID below is normalised to an empty string instead.
		IMSI = telephonyManager.getSubscriberId();
                ICCID = telephonyManager.getSimSerialNumber();
                if(ICCID == null) {
                    ICCID = "";
                }
	}

        //getImsiFromTelephoony
	public String getImsi()
	{
		System.out.println("IMSI=" + IMSI);
                return IMSI;
	}
        //获取本机号码
	public String getNativePhoneNumber()
        {
            String NativePhoneNumber = telephonyManager.getLine1Number();
            if(NativePhoneNumber == null) {
                NativePhoneNumber = "";
            }
            return NativePhoneNumber;
        }
        //获取ICCID
        public String getICCID()
        {
            return ICCID;
        }
        
        //获取去掉+86前缀的本机号码
	public String getNativePhoneNumberNo86()
        {
            // Only a literal "+86" prefix is removed: "+86123" gives "123", while "86123" is
            // returned unchanged. A null number yields "+86" rather than an empty string.
            String NativePhoneNumber = telephonyManager.getLine1Number();
            if(NativePhoneNumber == null) {
                NativePhoneNumber = "+86";
            } else {
                if(NativePhoneNumber.startsWith("+86")) {
                    NativePhoneNumber = NativePhoneNumber.substring(3);
                }
            }
            return NativePhoneNumber;
        }
	
	/**
	 * Matching is by prefix, so any IMSI that starts with a listed five-digit code counts. A null
	 * IMSI and an unlisted prefix both return the empty string.
	 */
	public  String getProvidersName()
	{
		String ProvidersName = "";
		System.out.println("IMSI:   " + IMSI);
		if(IMSI == null) {
			ProvidersName = "";
		} else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")|| IMSI.startsWith("46007")) 
		{
			
			ProvidersName = MOBILE;// 移动
		} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
			ProvidersName = UNICOM;//联通
		} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
			ProvidersName = TELECOM;
		}
		return ProvidersName;
	}
	
	public  String getProvidersNameZh()
	{
		String ProvidersName = "";
		// Unlike getProvidersName, a null IMSI gives the unknown-operator label. An unrecognised
		// prefix still falls through to the empty string.
		if(IMSI == null) {
			ProvidersName = "未知运营商";
		} else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")|| IMSI.startsWith("46007")) 
		{
			
			ProvidersName = "移动";// 移动
		} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
			ProvidersName = "联通";//联通
		} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
			ProvidersName = "电信";
		}
		return ProvidersName;
	}
	
	
    //获得sim信息
    //slotID =0为卡1，slotID=1为卡2
    public String getOperatorBySlot(Context context, int slotID) {  
        // Stays null when the reflective call fails, returns null or gives an unknown code.
        String ProvidersName = null;  
        // This local manager shadows the field, so the method depends only on the Context passed
        // in.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
        try{  
            Class<?> mLoadClass = Class.forName("android.telephony.TelephonyManager");  
            Class<?>[] parameter = new Class[] { int.class };  
            // getMethod throws NoSuchMethodException when TelephonyManager has no public
            // getSimOperatorGemini(int), and the catch below turns that into a null result.
            Method getSimOperatorGemini = mLoadClass.getMethod("getSimOperatorGemini", parameter);  
            Object[] obParameter = new Object[1];  
            // slotID is boxed to an Integer for invoke, which unboxes it for the int parameter.
            obParameter[0] = slotID;  
            Object ob_phone = getSimOperatorGemini.invoke(telephonyManager, obParameter);  
            if(ob_phone != null){  
                String operator = ob_phone.toString();  
                // Codes are compared whole with equals, not by prefix as in getProvidersName. So
                // "46000" gives MOBILE, but a longer string such as "460001" matches nothing.
                if(operator.equals("46000")||operator.equals("46002")||operator.equals("46007")){  
                    ProvidersName = MOBILE;//移动  
                }else if(operator.equals("46001")||operator.equals("46006")){  
                    ProvidersName = UNICOM; //联通  
                }else if(operator.equals("46003")||operator.equals("46005")||operator.equals("46011")){  
                    ProvidersName = TELECOM; // 电信  
                }  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return ProvidersName;  
    }  
}
