package app.base;

/**
 * Stand-in for the app's key decryptor: it decodes nothing, so the hidden Geocoding API key stays
 * hidden. The geocoding stand-in server needs no key.
 */
public final class Decryptor {
    private Decryptor() {
    }

    public static String decrypt(String password, String data) {
        return "";
    }
}
