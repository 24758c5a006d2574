/*
 * Stand-in for the maker's device-info library (com.transsion.core.deviceinfo.DeviceInfo), which
 * no public registry serves. getGAId() gives the Google advertising id; that id comes only from
 * Google Play services, which are not present here, so it is the empty string the library gives
 * when the id cannot be read.
 */
package com.transsion.core.deviceinfo;

public class DeviceInfo {
    public static String getGAId() {
        return "";
    }
}
