/*
 * Encrypts and decrypts strings with DES, exchanging the ciphertext as Base64 text. Both methods
 * wrap the caller's key in the same fixed prefix and suffix before building the key, so a value
 * decrypts only with the key used to encrypt it. Any failure is logged and reported through
 * ErrorReporter together with the input text, and the method then returns null.
 */
package com.my.ldnpy.core.util;

import android.util.Base64;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.config.settings.ErrorReporter;
import core.util.common.log.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class UserManager {

    private static final String TAG = "\u8034\u9c55";

    /**
     * DES 加密
     */
    public static String encrypt(String text, String key){
        try{
            // DESKeySpec reads only the first 8 key bytes, so after the 2-byte prefix just the
            // caller's first 6 bytes count. Fewer than 8 bytes in total makes it throw.
            key = "my" + key + "ldnpy";
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            // Cipher.getInstance("DES") uses the provider's default mode and padding, so decrypt
            // must request the same transformation to read the output.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(text.getBytes());

            return new String(Base64.encode(result,Base64.NO_WRAP));

        }catch (Exception e){
            LogUtils.log(TAG, "Encrypt error: " + e.getMessage());
            ErrorReporter.report(MyApplication.getInstance(), "encryptError", e.getMessage() + " text: "+ text);
        }
        return null;
    }

    /**
     *DES进行解密
     */
    public static String decrypt(String text, String key){
        try {
            key = "my" + key + "ldnpy";
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(Base64.decode(text,Base64.DEFAULT));

            return new String(result);
        }catch (Exception e){
            LogUtils.log(TAG, "Decrypt error: " + e.getMessage());
            ErrorReporter.report(MyApplication.getInstance(), "decryptError", e.getMessage() + " text: "+ text);
        }
        return null;
    }
}
