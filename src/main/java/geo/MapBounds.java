package geo;

/**
 * A place as a rectangle on the map, from its south-west to its north-east corner.
 */
public final class MapBounds {

    public final GpsPoint southWest;
    public final GpsPoint northEast;

    public MapBounds(GpsPoint southWest, GpsPoint northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /** The middle of the rectangle; a rectangle over the 180th meridian is measured eastwards. */
    public GpsPoint center() {
        double lat = (southWest.latitude + northEast.latitude) / 2;
        double west = southWest.longitude;
        double east = northEast.longitude;
        if (east < west) {
            east += 360;
        }
        double lng = (west + east) / 2;
        if (lng > 180) {
            lng -= 360;
        }
        return new GpsPoint(lat, lng);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapBounds)) {
            return false;
        }
        MapBounds b = (MapBounds) o;
        return southWest.equals(b.southWest) && northEast.equals(b.northEast);
    }

    @Override
    public int hashCode() {
        return southWest.hashCode() * 31 + northEast.hashCode();
    }
}
