/*
 * Static wrappers that hand file encryption and decryption to the shared FileCrypto instance and
 * log failures instead of throwing, plus a salted SHA-256 hex digest.
 */
package com.jalrolix.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.jalrolix.utils.DebugLog;

public class CryptoHelper {

    /**
     * Exceptions are logged, not rethrown, so a caller cannot tell whether the file was written.
     */
    public static void encryptFile(String text, String outFile) {
        try {
            FileCrypto.getInstance().encryptFile(text, outFile);
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log("Encrypt File", e.getMessage(), 0);
        }
    }
    
    /**
     * Returns the plaintext as a String typed Object, or null when decryption fails here or inside
     * FileCrypto.
     */
    public static Object decryptFile(String encrypted) {
        String decrypted = null;

        try {
            decrypted = FileCrypto.getInstance().decryptFile(encrypted);
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log("Encrypt File", e.getMessage(), 0);
        }

        return decrypted;
    }

    /**
     * Ham thuc hien encode pass + salt
     *
     * @param pass
     * @param salt
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String sha256Hex(String pass, String salt) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        //--- Lưu ý !!! mã hóa theo thứ tự pass + salt ---
        String combindeStr = "";
        // A null pass is appended as the text "null". A null or empty salt adds nothing, so the
        // digest equals that of pass alone.
        combindeStr += pass;
        if (salt != null && !"".equals(salt)) {
            combindeStr += salt;
        }
        //------------------------------------------------

        md.update(combindeStr.getBytes("UTF-8"));
        byte[] digest = md.digest();

        String hex = "";
        //convert byte to hex format
        for (int i = 0; i < digest.length; i++) {
            // toHexString sign-extends negative bytes, so -85 gives "ffffffab" and only the last
            // two characters are kept. A small value such as 5 gives "5", which is padded to "05".
            // The result is 64 hex characters.
            String tmp = Integer.toHexString(digest[i]);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            hex += tmp.substring(tmp.length() - 2);
        }

        return hex;
    }
}
