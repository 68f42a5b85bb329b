package auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's reversible encoding of the PIN: AES with a key made from the stored salt, a random IV
 * in front of the cipher text, all in Base64. The same salt decodes what it encoded.
 */
public final class PasswordHasher {
    private PasswordHasher() {
    }

    private static SecretKeySpec key(String salt) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    /** Encodes the text with the salt. */
    public static String encrypt(String salt, String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(salt), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Decodes what encrypt made with the same salt; null when either is missing or it does not decode. */
    public static String decrypt(String salt, String encoded) {
        if (salt == null || encoded == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(salt), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
