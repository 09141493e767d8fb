/*
 * Provides a per-install AES key string: a random key is made once, encrypted with the brand's
 * symmetric key and stored in AnalyticsPrefs under a name derived from the package name and the
 * device's ANDROID_ID. Later calls derive the same name, load the stored value and decrypt it, and
 * a checked crypto failure falls back to returning the brand key itself. encrypt and decryptValue
 * share key, mode and IV, so one reverses the other.
 */
package com.fenvevik.devicesync.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.fenvevik.devicesync.config.Brand;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    private static final byte[] zeroIv = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    /**
     * Read once at class load; its UTF-8 bytes become the AES key, so they must be 16, 24 or 32
     * bytes long or Cipher.init throws InvalidKeyException.
     */
    private static final String symmetricKey = Brand.ENCRYPTION_SYMMETRIC_KEY.getValue();

    private static String generateRandomKey() throws NoSuchAlgorithmException {
        // Initialize a secure random number generator
        SecureRandom secureRandom = new SecureRandom();

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // First try to generate a 256-bit key, falling back to 192-bit and then 128-bit.
        try {
            keyGenerator.init(256, secureRandom);
        } catch (Exception ex1) {
            try {
                keyGenerator.init(192, secureRandom);
            } catch (Exception ex2) {
                // A failure at 128 bits throws InvalidParameterException, which is unchecked and
                // not caught by getOrCreateKey.
                keyGenerator.init(128, secureRandom);
            }
        }
        SecretKey key = keyGenerator.generateKey();
        // The key bytes come back as Base64 with no padding or line breaks; a 256-bit key gives 43
        // characters.
        return encodeBase64(key.getEncoded());
    }

    private static String deriveDeviceKey(Context context) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Package name as password and ANDROID_ID as salt make the derived value stable for one
        // app on one device, and it serves as the preference name for the stored key.
        final char[] password = context.getPackageName().toCharArray();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null ANDROID_ID into the text null, so a salt always exists.
        byte[] salt = String.valueOf(androidId).getBytes();
        int iterations = 1000;
        int keyLength = 256;
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, keyLength);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return encodeBase64(secretKeyFactory.generateSecret(keySpec).getEncoded());
    }

    private static String decryptValue(String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(symmetricKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(zeroIv));
        // Input must be Base64 of ciphertext made by encrypt; a wrong key or corrupted data
        // usually surfaces as BadPaddingException, which getOrCreateKey catches.
        byte[] decryptedByte = cipher.doFinal(Base64.decode(value.getBytes(), Base64.DEFAULT));

        return new String(decryptedByte);
    }

    private static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String getOrCreateKey(Context context) {
        String encryptionKey;
        try {
            String deviceKey = deriveDeviceKey(context);
            String encryptedKey = AnalyticsPrefs.loadString(context, deviceKey);

            // Null means nothing is stored for this device yet; if generation or encryption
            // throws, the save is skipped and the next call tries again.
            if (encryptedKey == null) {
                // Generate random key if not exist
                encryptionKey = generateRandomKey();
                String encryptedValue = encrypt(encryptionKey);
                AnalyticsPrefs.saveString(context, deviceKey, encryptedValue);
            } else {
                // Decrypt the stored key
                encryptionKey = decryptValue(encryptedKey);
            }
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException e) {
            // Fall back to the built-in key if it fails to generate a random key or failed to decrypt stored key
            encryptionKey = symmetricKey;
            e.printStackTrace();
        }

        return encryptionKey;
    }

    public static String encrypt(String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(symmetricKey.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(zeroIv));
        // Uses the platform default charset for the string bytes, which decryptValue mirrors when
        // it rebuilds the string.
        return Base64.encodeToString(cipher.doFinal(value.getBytes()), Base64.DEFAULT);
    }
}
