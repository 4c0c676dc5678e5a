// Stand-in for Baidu's com.baidu.location.LocationClientOption, under the obfuscated member names the app
// calls: a(String) coordinate type, a() use GPS, c() use the network provider.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean gps;
    boolean network;

    public void setLocationMode(LocationMode mode) {
        gps = network = true;
    }

    /** Coordinate type; this stand-in always reports the platform's WGS84 degrees. */
    public void a(String coordType) {
    }

    /** Opens GPS. */
    public void a() {
        gps = true;
    }

    /** Uses the network provider. */
    public void c() {
        network = true;
    }
}
