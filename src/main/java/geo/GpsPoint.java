/*
 * Holds a fixed latitude and longitude pair with value equality, so points can be compared, hashed
 * and used by MapBounds.
 */
package geo;

/**
 * A point on the earth in degrees.
 */
public final class GpsPoint {

    public final double latitude;
    public final double longitude;

    public GpsPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GpsPoint)) {
            return false;
        }
        GpsPoint p = (GpsPoint) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals in line with hashCode.
        return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
