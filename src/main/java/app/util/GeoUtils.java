/*
 * Computes the great-circle distance in metres between two latitude/longitude points with the
 * haversine formula on a sphere of radius 6378137 m.
 */
package app.util;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.round;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class GeoUtils {
    private static double EARTH_RADIUS = 6378137;

    public static double toRadians(double d) {
        return d * PI / 180;
    }

    /**
     * Inputs are in degrees; a and b are the sines of half the latitude and longitude differences,
     * and c is the central angle in radians, so equal points give 0.0.
     */
    public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRadians(lat1);
        double radLng1 = toRadians(lng1);
        double radLat2 = toRadians(lat2);
        double radLng2 = toRadians(lng2);
        double a = sin((radLat1 - radLat2) / 2);
        double b = sin((radLng1 - radLng2) / 2);
        double c = 2 * asin(sqrt(pow(a, 2) + cos(radLat1) * cos(radLat2) * pow(b, 2)));
        long s = round(c * EARTH_RADIUS * 100);
        // The value is rounded to centimetres: 123456 cm gives 1234.56.
        return s / 100.0;
    }
}
