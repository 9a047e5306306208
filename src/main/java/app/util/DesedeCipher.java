/*
 * Converts strings to and from Base64 text with Triple DES in CBC mode with PKCS5 padding. The key
 * and IV are built from fixed constants, so decrypt reverses encrypt. Any failure, including null
 * or malformed input, is printed and turned into a null return.
 */
package app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesedeCipher {

    /**
     * DESedeKeySpec uses the first 24 bytes of this string's bytes and rejects shorter input. The
     * IV must be 8 bytes, the DES block size.
     */
    private static final String KEY_MATERIAL = "YOUR_24_BYTE_DESEDE_KEY!";
    private static final String IV = "IV_8BYTE";
    private static final String CHARSET = "UTF-8";

    public static String decrypt(String value) {
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec(KEY_MATERIAL.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));
            byte[] plainTextBytes = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            return new String(plainTextBytes, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String value) {
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec(KEY_MATERIAL.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));
            // Example: 5 plaintext bytes are padded to one 8-byte block, which Base64 writes as 12
            // characters. Decrypting strips the padding and gives the 5 bytes back.
            byte[] cipherTextBytes = cipher.doFinal(value.getBytes(CHARSET));
            // Base64.DEFAULT wraps long output and ends it with a newline, and decrypt decodes
            // with the same flag.
            return Base64.encodeToString(cipherTextBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
