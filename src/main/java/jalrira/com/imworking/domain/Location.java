/*
 * A geographic point kept as latitude and longitude text, with an int radius.
 */
package jalrira.com.imworking.domain;

import com.google.gson.annotations.SerializedName;

import jalrira.com.imworking.util.Strings;

public class Location {
    @SerializedName("long")
    public String longitude;

    @SerializedName("lat")
    public String latitude;
    public int radius;


    /**
     * Latitude comes first, so lat 32.1 and long 34.8 give the key 32.1_34.8.
     */
    public String getUniqueKey() {
        return latitude + "_" + longitude;
    }


    /**
     * Radius is ignored, and both arguments must be non-null.
     */
    public static boolean isSameLocation(Location location1, Location location2) {
        return Strings.equals(location1.latitude, location2.latitude) &&
                Strings.equals(location1.longitude, location2.longitude);
    }
}
