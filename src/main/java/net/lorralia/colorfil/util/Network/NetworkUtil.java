package net.lorralia.colorfil.util.Network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NetworkUtil {
    /**
     * False when there is no active network or when any exception occurs.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            isConnected = (connectivityManager.getActiveNetworkInfo() != null) ? connectivityManager.getActiveNetworkInfo().isConnected() : false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    /**
     * load ntp time
     */
    public static long getNtpTime() {
        // Servers are tried in this order, and the first one that answers wins.
        String TIME_SERVERS[] = {
                "time.google.com",
                "time.windows.com",
                "ntp02.oal.ul.pt",
                "ntp04.oal.ul.pt",
                "ntp.xs4all.nl",
                "time-a.nist.gov"
        };

        NTPUDPClient timeClient = new NTPUDPClient();
        // Each server gets up to 5000 ms before the next is tried.
        timeClient.setDefaultTimeout(5000);

        // Returned only when every server fails.
        long returnTime = -1;
        // An exception from one server moves the loop on to the next.
        for (String timeServer : TIME_SERVERS) {
            try {
                InetAddress inetAddress = InetAddress.getByName(timeServer);
                TimeInfo timeInfo = timeClient.getTime(inetAddress);

                long returnTimeMillis = timeInfo.getMessage().k().b();   //server time

                return returnTimeMillis;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timeClient.close();

        return returnTime;
    }

}
