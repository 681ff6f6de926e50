/*
 * Builds SIMCardInfo over telephony values set on the shadowed TelephonyManager and checks the
 * operator names, phone number and ICCID it derives from them.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

/** SIM info. */
public class SIMCardInfoTest extends AppTest {

    /**
     * Sets all three telephony values, nulls included, then builds a new SIMCardInfo, so no value
     * from an earlier call carries over.
     */
    private SIMCardInfo sim(String imsi, String number, String iccid) {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSubscriberId(imsi);
        tm.setLine1Number(number);
        tm.setSimSerialNumber(iccid);
        return new SIMCardInfo(app);
    }

    @Test
    public void operatorFollowsTheImsiPrefix() {
        // The operator follows the IMSI's first five digits: 46002 is mobile, 46006 is "联通" and
        // 46011 is telecom.
        assertEquals(SIMCardInfo.MOBILE, sim("460021234567890", null, null).getProvidersName());
        assertEquals("联通", sim("460061234567890", null, null).getProvidersNameZh());
        assertEquals(SIMCardInfo.TELECOM, sim("460111234567890", null, null).getProvidersName());
        // A prefix outside these, such as 31026, gives empty names. With no IMSI the plain name is
        // empty but the Chinese one is "未知运营商".
        assertEquals("", sim("310260000000000", null, null).getProvidersName());
        assertEquals("", sim("310260000000000", null, null).getProvidersNameZh());
        assertEquals("", sim(null, null, null).getProvidersName());
        assertEquals("未知运营商", sim(null, null, null).getProvidersNameZh());
    }

    @Test
    public void numberWithAndWithoutCountryCodeAndIccid() {
        SIMCardInfo info = sim("460001234567890", "+8613800138000", "89860012345678901234");
        assertEquals("+8613800138000", info.getNativePhoneNumber());
        // The No86 form drops a leading +86 and leaves a number without one as it is.
        assertEquals("13800138000", info.getNativePhoneNumberNo86());
        assertEquals("89860012345678901234", info.getICCID());
        assertEquals("13800138000", sim("460001234567890", "13800138000", null).getNativePhoneNumberNo86());

        // With no number or ICCID set, getNativePhoneNumber and getICCID return empty strings.
        SIMCardInfo none = sim("460001234567890", null, null);
        assertEquals("", none.getNativePhoneNumber());
        assertEquals("+86", none.getNativePhoneNumberNo86());
        assertEquals("", none.getICCID());
    }
}
