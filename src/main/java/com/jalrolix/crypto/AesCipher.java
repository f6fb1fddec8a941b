/*
 * Holds one AES key and one Cipher that encrypt and decrypt share. The String constructor or
 * generateKey must install them first, because the no-argument constructor leaves both null.
 * Encryption initialises the cipher, then transform cuts the bytes into chunks, runs doFinal on
 * each and joins the Base64Codec.decode results as text. Decryption runs one doFinal over
 * Base64Codec.encode of the whole text's UTF-8 bytes.
 */
package com.jalrolix.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    String algorithm = "AES";  
    private SecretKeySpec key;
    private Cipher cipher;
    byte[] keyBytes;
    public String text = "";

    public AesCipher() {
    }
    
    public AesCipher(String strKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException{
        // The key is the Base64Codec.encode output, not the raw UTF-8 bytes, so that output must
        // be 16, 24 or 32 bytes long or cipher.init later throws InvalidKeyException.
        keyBytes = Base64Codec.encode(strKey.getBytes("UTF-8"));
        key = new SecretKeySpec(keyBytes, "AES");
        cipher = Cipher.getInstance(algorithm);
    }
    
    public String generateKey() throws NoSuchPaddingException {
    	String strKey = "";
        try {
        	SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        	byte[] salt = new byte[128];
        	random.nextBytes(salt);
        	// These 16 bytes become the key, so keys made here are 128-bit.
        	salt = random.generateSeed(16);
        	random = SecureRandom.getInstance("SHA1PRNG");
        	random.setSeed(salt);
        	random = SecureRandom.getInstance("SHA1PRNG");
        	random.setSeed(salt);
            byte[] keyTextBytes = Base64Codec.decode(salt);
            strKey = new String(keyTextBytes);
            keyBytes = salt;
            key = new SecretKeySpec(keyBytes, "AES");
            this.cipher = Cipher.getInstance(algorithm);

        } catch (NoSuchAlgorithmException ex) {
        	// no key is generated; an empty string is returned
        }
        
        // On NoSuchAlgorithmException the empty string is returned and the previous key and cipher
        // stay in place.
        return strKey;
    }
    
    /**
     * Mã hóa data bằng thuật toán AES
     * @param data
     * @return data đã được mã hóa
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public String encrypt(byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
    	cipher.init(Cipher.ENCRYPT_MODE, key);
    	return transform(data, Cipher.ENCRYPT_MODE);
    }
    
    public String encrypt(String text) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
    	byte[] data = text.getBytes("UTF-8");
    	cipher.init(Cipher.ENCRYPT_MODE, key);
    	return transform(data, Cipher.ENCRYPT_MODE);
    }
    
    public String decrypt(String text) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {    
        this.cipher.init(Cipher.DECRYPT_MODE, this.key);  
        // The whole text goes through a single doFinal rather than being split into chunks as in
        // encryption, and the result is read as UTF-8.
        byte[] plainTextBytes = this.cipher.doFinal(Base64Codec.encode(text.getBytes("UTF-8")));         
        String returnValue = new String(plainTextBytes, "UTF-8");  
        return returnValue;  
    }
    
    /**
     * ENCRYPT_MODE chunks by the cipher's block size, which is 16 for AES, while other modes use
     * 172. Because doFinal returns the cipher to its initialised state, each chunk is processed as
     * its own message and its output is joined as default-charset text.
     */
    private String transform(byte[] data, int type) throws BadPaddingException, IllegalBlockSizeException{
    	byte[] block;
	   	int maxEncrypted;
	   	if (type == Cipher.ENCRYPT_MODE) {
	   		maxEncrypted = cipher.getBlockSize();
	   	} else {
	   		maxEncrypted = 172;
	   	}
	   	block = new byte[maxEncrypted];
	   	byte[] maBlock ;
	   	byte[] transformBuf = null;
	    	String text = "";
	    	for (int i = 0; i < data.length; i++) {
	    		// A byte that starts a new chunk first flushes the previous chunk. With 40 bytes
	    		// and a chunk of 16, i=16 handles bytes 0-15, i=32 handles bytes 16-31 and
	    		// allocates an 8-byte block, and the last 8 bytes are handled after the loop.
	    		if (i > 0 && (i % maxEncrypted) == 0) {
	    			if (type != Cipher.ENCRYPT_MODE)
	    				transformBuf = Base64Codec.encode(block);
	    			else
		    			transformBuf = block;
	        		maBlock = cipher.doFinal(transformBuf);
	        		if (type == Cipher.ENCRYPT_MODE) {
	        			maBlock = Base64Codec.decode(maBlock);
	        		}
	        		text += new String(maBlock);
	    			block = new byte[(i+maxEncrypted > data.length) ? (data.length - i) : maxEncrypted];
	    		}
	    		block[i%maxEncrypted] = data[i];
	    	}
	    	// Empty data skips the loop, so one all-zero chunk of full size is processed here.
	    	if (type != Cipher.ENCRYPT_MODE)
				transformBuf = Base64Codec.encode(block);
	    	else
	    		transformBuf = block;
		    maBlock = cipher.doFinal(transformBuf);
		    if (type == Cipher.ENCRYPT_MODE) {
		    	maBlock = Base64Codec.decode(maBlock);
		    }
		    text += new String(maBlock);
		    
			return text.replace("\r", "").replace("\n", "");
    }
}
