/*
 * Checks the location and public-IP calls of the script bridge after the game starts, with the fix
 * and the IP service's state set up before each start.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.seltedor.simplesdk.utils.LocationUtil;

import org.junit.Test;

import host.Host;
import servers.IpService;

/** Location and IP. */
public class LocationIpTest extends AppTest {

    @Test
    public void fixWithAddressIsKeptWithoutAddressBlanked() throws Exception {
        // getLocationXY answers "longitude,latitude", so the fix 28.682, 115.858 is read back as
        // "115.858,28.682".
        Host.location(28.682, 115.858, "江西省", "南昌市");
        Host.startGame();
        Host.settle();
        assertEquals("115.858,28.682", Host.call("getLocationXY", 1).s);
        assertEquals("江西省", LocationUtil.getLocalProvince());
        assertEquals("南昌市", LocationUtil.getLocalCity());

        // A fix with no province or city is blanked, leaving only the separating comma.
        Host.location(28.682, 115.858, null, null);
        Host.startGame();
        Host.settle();
        assertEquals(",", Host.call("getLocationXY", 2).s);
    }

    @Test
    public void aStoppedLocationTakesNoLaterFix() throws Exception {
        Host.startGame();
        Host.settle();
        Host.location(29.868, 121.544, "浙江省", "宁波市");
        // Stopping before the looper settles must drop the pending fix, so the later province
        // never arrives.
        LocationUtil.startLocation();
        LocationUtil.stopLocation();
        Host.settle();
        assertNotEquals("浙江省", LocationUtil.getLocalProvince());
    }

    @Test
    public void ipIsTheAddressTheServiceSawAndNullWhileItIsDown() throws Exception {
        // While the service is down the IP is null. The finally block brings the service back up
        // even if an assertion fails.
        IpService.setDown(true);
        try {
            Host.startGame();
            Host.settle();
            assertNull(Host.call("getIpAdress", 1).s);
        } finally {
            IpService.setDown(false);
        }
        Host.startGame();
        Host.settle();
        // Once the service is up, the address is the one it saw the request come from.
        assertEquals("127.0.0.1", Host.call("getIpAdress", 2).s);
    }
}
