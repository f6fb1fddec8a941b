/*
 * Encrypts a string into a file and decrypts a file back into a string using AES/CBC/PKCS5Padding
 * with one shared key and IV. Both live in static fields that getInstance fills on its first call:
 * the key through deriveKey and the IV from the bytes built in the static block. encryptFile and
 * decryptFile therefore depend on getInstance having run. Failures in every method are logged;
 * decryption then yields null and encryption may leave a partial or empty file.
 */
package com.jalrolix.common.util;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.jalrolix.utils.DebugLog;

/**
 * <p>
 * Encrypted file generation with AES.
 * </p>
 */
public class FileCrypto {

    private static volatile FileCrypto instance = null;
    private static volatile byte[] seedBytes = new byte[]{21, 32, 10, 43, 54, 98, 65,
                                                          76};
    private static volatile byte[] ivBytes = new byte[16];
    private static volatile AlgorithmParameterSpec ivSpec;
    private static volatile SecretKeySpec keySpec;

    static {
        // IV bytes 0–7 are each seedBytes value plus one; bytes 8–15 stay zero from array
        // allocation.
        for (int i = 0; i < 8; i++) {
            ivBytes[i] = (byte) (seedBytes[i] + 1);
        }
    }

    public static FileCrypto getInstance() {
        if (instance == null) {
            instance = new FileCrypto();

            try {
                ivSpec = new IvParameterSpec(ivBytes);
                // If this throws, instance is already set, so later calls do not retry the key
                // setup.
                keySpec = instance.deriveKey("PASSWORD_PLACEHOLDER");
            } catch (Exception e) {
                DebugLog.logStackTrace(e);
                LogUtils.log("Encrypt File", e.getMessage(), 0);
            }
        }
        return instance;
    }


    /**
     * Reads the whole file through the cipher into memory, then decodes the bytes with the
     * platform default charset. A wrong key or corrupt data surfaces as an exception here and
     * gives null.
     */
    public String decryptFile(String encryptedFile) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            CipherInputStream cis = new CipherInputStream(new FileInputStream(encryptedFile),
                    cipher);
            ByteArrayOutputStream baos = readAll(cis);
            result = baos.toString();
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log("Encrypt File", e.getMessage(), 0);
        }
        return result;
    }
    
    /**
     * writeString closes the CipherOutputStream, and that close is what encrypts and writes the
     * final padded block; without it the file would lack its last block.
     */
    public void encryptFile(String htmlString, String encryptedFileSystemPath) {

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);


            CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(
                    encryptedFileSystemPath), cipher);
            writeString(htmlString, cos);
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log("Encrypt File", e.getMessage(), 0);
        }
    }

    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[512];
        int read;
        while ((read = input.read(buffer)) >= 0) {
            output.write(buffer, 0, read);
        }
        output.close();
        input.close();
    }

    private void writeString(String str, OutputStream output) throws IOException {
        output.write(str.getBytes());
        output.close();
    }
    
    /**
     * Closes the given stream once it reaches end of input; the caller keeps only the buffered
     * bytes.
     */
    private ByteArrayOutputStream readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count;

        while ((count = is.read(data, 0, data.length)) != -1) {
            bos.write(data, 0, count);
        }

        bos.flush();
        is.close();
        return bos;
    }

    /**
     * Below SDK 28 the key comes from a KeyGenerator driven by a SHA1PRNG instance seeded with the
     * password's UTF-8 bytes. On 28 and later it is the first 16 bytes of the SHA-256 of those
     * bytes. Returns null on any exception.
     */
    private SecretKeySpec deriveKey(String pPassword) {

        try {
            byte[] salt = pPassword.getBytes("UTF-8");
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom rnd;
            if (Build.VERSION.SDK_INT < 28) {
               rnd = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            } else {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(salt);
                return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
            }
            rnd.setSeed(salt);
            kgen.init(128, rnd);

            SecretKey skey = kgen.generateKey();

            byte[] key = skey.getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log("Encrypt File", e.getMessage(), 0);
        }
        return null;
    }
}
