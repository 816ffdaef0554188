/*
 * Three independent static network helpers with no shared state: a connectivity check through
 * ConnectivityManager, a clock reading from NTP servers tried in turn, and a lookup of the
 * device's own IPv4 address.
 */
package net.lorralia.colorfil.util.network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NetworkUtils {
    public static boolean checkNetwork(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null, which reads as not connected; any exception also
            // leaves false.
            isConnected = (connectivityManager.getActiveNetworkInfo() != null) ? connectivityManager.getActiveNetworkInfo().isConnected() : false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    /**
     * load ntp time
     */
    public static long getCurrentNetworkTime() {
        // Servers are asked in this order, and the first one that answers wins.
        String TIME_SERVERS[] = {
                "time.google.com",
                "time.windows.com",
                "ntp02.oal.ul.pt",
                "ntp04.oal.ul.pt",
                "ntp.xs4all.nl",
                "time-a.nist.gov"
        };

        NTPUDPClient timeClient = new NTPUDPClient();
        // Each request waits up to 5 s for a reply, so the call blocks and can take about 30 s
        // when every server fails.
        timeClient.setDefaultTimeout(5000);

        // -1 is returned only when no server answered.
        long returnTime = -1;
        for (String timeServer : TIME_SERVERS) {
            try {
                // A failed name lookup or a timeout is caught below, and the loop moves on to the
                // next server.
                InetAddress inetAddress = InetAddress.getByName(timeServer);
                TimeInfo timeInfo = timeClient.getTime(inetAddress);

                // The server's send time, converted to milliseconds since the epoch, with no
                // correction for round-trip delay.
                long returnTimeMillis = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time

                return returnTimeMillis;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timeClient.close();

        return returnTime;
    }

    /**
     * The first IPv4 address of this device that is not a loopback address, or "" when there is
     * none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Interfaces and addresses are visited in the order the system lists them;
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
