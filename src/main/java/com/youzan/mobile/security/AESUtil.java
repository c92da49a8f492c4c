/*
 * Decrypts Base64 text with AES in CBC mode and PKCS5 padding, taking key and IV as the raw bytes
 * of the given strings, and returns null on any failure.
 */
package com.youzan.mobile.security;

import android.util.Base64;

import androidx.annotation.Keep;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Keep
class AESUtil {

    public static String decrypt(String text, String AESKey, String AESIV) {
        try {
            byte[] textData = Base64.decode(text, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(AESKey.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(AESIV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new String(cipher.doFinal(textData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when any step fails, such as bad Base64, a wrong key or IV length, or a padding
        // mismatch.
        return null;
    }
}
