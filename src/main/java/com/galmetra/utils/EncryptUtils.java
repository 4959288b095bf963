/*
 * MD5 hex digests and AES/ECB/PKCS7 encryption with a key built from a class constant, with Base64
 * as the text form of the cipher output. Both digest methods give 32 lowercase hex characters,
 * hashing the string's bytes in the platform default charset. aesEncrypt and aesDecrypt are
 * inverses only if the same key and Base64 flags are used.
 */
package com.galmetra.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    private static final String secretKey = "AES_SECRET_KEY_PLACEHOLDER";


    /**
     * Returns an empty string for null or empty input; a missing MD5 provider is rethrown as
     * RuntimeException.
     */
    public static String md5Hex(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(data.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // Masking with 0xFF turns a signed byte into 0 to 255, and single digits get a
                // leading zero; e.g. -1 gives ff and 10 gives 0a.
                String tmp = Integer.toHexString(0xFF & b);
                if (tmp.length() == 1) {
                    sb.append("0"+tmp);
                } else {
                    sb.append(tmp);
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Same output as md5Hex for non-empty input, but an empty string is hashed and a missing
     * provider yields an empty string.
     */
    public  static String md5Hash(String message) {
        String md5 = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Adding 256 does the same conversion as the mask; e.g. -16 gives 240, written f0.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String aesEncrypt(String strToEncrypt) {
        byte[] encrypted = null;
        try {
            byte[] enCodeFormat = secretKey.getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));

        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // Base64.DEFAULT inserts line breaks into the output.
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }


    /**
     * Returns null if Base64 decoding, padding or decryption fails.
     */
    public static String aesDecrypt(String strToDecrypt) {
        String orig = null;
        try {

            byte[] encrypted = Base64.decode(strToDecrypt, Base64.DEFAULT);

            byte[] raw = secretKey.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(encrypted);
            orig = new String(original);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return orig;
    }
}
