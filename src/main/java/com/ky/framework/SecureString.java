/*
 * Encrypts strings with AES-128/CBC/PKCS5 padding into Base64 text, decrypts them back, and wraps
 * UTF-8 URL encoding and decoding. init must run first: it builds the shared cipher, a block-size
 * IV and the key, which is derived from the device id or from a fixed fallback string when no id
 * is available. decode rebuilds an equal IV, so only text encoded with the same key decodes. Every
 * method catches its failures and returns an empty string instead of throwing.
 */
package com.ky.framework;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ky.framework.billing.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC string encryption keyed from the device id, plus URL encoding helpers.
 */
public class SecureString {
    private static SecretKeySpec sSecretKey;
    private static IvParameterSpec sIPS;
    private static Cipher sCipher;

    public static void init(Context context) {
        String key = null;
        try {
            sCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[sCipher.getBlockSize()];          
            sIPS = new IvParameterSpec(iv);
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure here, such as a missing telephony service or permission, is caught below
            // and leaves key null, which selects the fallback.
            key = manager.getDeviceId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        try {
            if (key == null)
                key = "REPLACE_WITH_FALLBACK_KEY";
            sSecretKey = genKeySpec(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private static SecretKeySpec genKeySpec(String pass) {
        SecretKeySpec skeySpec = null;
        try {
            byte[] key = pass.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            key = digest.digest(key);
            // SHA-1 yields 20 bytes, and keeping the first 16 gives a 128-bit AES key.
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            skeySpec = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
        }
        // Null when encoding or hashing fails; encode and decode then fail inside their try blocks
        // and return an empty string.
        return skeySpec;
    }
    public static String encode(String v) {
        String encoded = "";
        try {
            // Re-initialising before every call resets the shared cipher to the start of the same
            // IV, so equal inputs always give equal output.
            sCipher.init(Cipher.ENCRYPT_MODE, sSecretKey, sIPS);
            byte[] encrypted = sCipher.doFinal(v.getBytes("UTF-8"));
            encoded = Base64.encode(encrypted);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return encoded;
    }
    
    public static String decode(String v) {
        String decoded = "";
        try {
            // A separate cipher leaves the shared one used by encode untouched.
            Cipher decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[decipher.getBlockSize()];
            IvParameterSpec ips = new IvParameterSpec(iv);
            
            byte[] encrypted = Base64.decode(v);
            decipher.init(Cipher.DECRYPT_MODE, sSecretKey, ips);
            byte[] utf8 = decipher.doFinal(encrypted);
            decoded = new String(utf8, "UTF8");
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return decoded;
    }
    
    public static String urlEncode(String v) {
        String str = "";
        try {
            str = URLEncoder.encode(v, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }
    
    public static String urlDecode(String v) {
        String str = "";
        try {
            str = URLDecoder.decode(v, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }
}
