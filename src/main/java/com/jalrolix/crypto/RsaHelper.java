/*
 * Loads RSA keys from DER bytes, as X.509 for public keys and PKCS#8 for private keys, and applies
 * RSA with OAEP padding using SHA-1 and MGF1. Encryption splits the input into chunks that fit one
 * RSA block, encrypts each with the public key and joins the decodeToString text of each
 * ciphertext. Decryption cuts the text into fixed-length pieces, turns each back into bytes with
 * encodeToBytes and decrypts it. Every call creates its own Cipher.
 */
package com.jalrolix.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaHelper
{
	private static RsaHelper instance = null;

	public static RsaHelper getInstance() {
		if (instance == null)
			instance = new RsaHelper(); 
		return instance;
	}
	
	public static RSAPublicKey readPublicKey(InputStream inStream) 
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
	{
		RSAPublicKey publicKey;
		// The whole key comes from one read into a buffer sized by available(). The stream is
		// closed here, so the caller cannot use it afterwards.
		byte[] publicKeyFileBytes = new byte[inStream.available()];    
		inStream.read(publicKeyFileBytes);   
		inStream.close();   
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyFileBytes);   
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");   
		publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec); 
		return publicKey;
	}
	
	
	public static RSAPrivateKey readPrivateKey(InputStream inStream) 
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
	{
		RSAPrivateKey privateKey; 
		byte[] privateKeyFileBytes = new byte[inStream.available()]; 
		inStream.read(privateKeyFileBytes);   
		inStream.close(); 
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyFileBytes);   
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");   
		privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);       
		return privateKey;
	}
	
	public static String encrypt(byte[] data, RSAPublicKey pubKey) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
					IllegalBlockSizeException, NoSuchPaddingException
	{
	    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
	    // encrypt the plain text using the public key
	    cipher.init(Cipher.ENCRYPT_MODE, pubKey);
	    
	    //max plain text can be = (key_size_in_bit / 8) - 42 (padding) 
	    int maxPlain = pubKey.getModulus().bitLength()/8 - 42;
	    // maxPlain is the modulus length in bytes less 42, so a 2048-bit key gives 256-42=214.
	    int length = data.length, loop = length/maxPlain;
	    byte[] plain;
	    StringBuffer realBuf = new StringBuffer();
	    for (int i = 0; i <= loop; i++) {
	    	// The loop runs loop+1 times, so 500 bytes become chunks of 214, 214 and 72, while an
	    	// exact multiple such as 428 also encrypts a final empty chunk.
	    	plain = new byte[(length - maxPlain*i) > maxPlain ? maxPlain : (length - maxPlain*i)];
	    	System.arraycopy(data, maxPlain*i, plain, 0, plain.length);
	    	realBuf.append(decodeToString(cipher.doFinal(plain)));
	    }
	    
	    return realBuf.toString().replace("\r", "").replace("\n", "");
	}
	
	public static String decrypt(String data, RSAPrivateKey priKey) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException
	{
	    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
	    cipher.init(Cipher.DECRYPT_MODE, priKey);
	    
	    // maxEncrypted is four characters for every three modulus bytes, rounded up to a multiple
	    // of four. A 2048-bit key gives 256/3*4=340, plus 4 because 256%3 is 1, for 344.
	    int maxEncrypted = priKey.getModulus().bitLength()/8/3*4;
	    if (priKey.getModulus().bitLength()/8%3 != 0) maxEncrypted += 4;
	    
	    // Only whole pieces are decrypted, and any characters past the last full multiple of
	    // maxEncrypted are ignored.
	    int length = data.length(), loop = length/maxEncrypted;
	    String realBuf = "";
	    byte[] b;
	    // Each plaintext is shorter than the modulus, so loop modulus-sized slots hold all the
	    // output. Only the bytes up to position() become the string, read with the default
	    // charset.
	    ByteBuffer buf = ByteBuffer.allocate(loop * ((priKey.getModulus().bitLength() + 7) / 8));
	    for (int i = 0; i < loop; i++) {
	    	String tmp = data.substring(maxEncrypted*i, maxEncrypted*i + maxEncrypted);
	    	buf.put(cipher.doFinal(encodeToBytes(tmp)));
	    }
	    b = buf.array();
	    realBuf = new String(b, 0, buf.position());
	    
	    return realBuf;
	}
	
	public static String decodeToString(byte[] data) {
		String result;
		try {
			result = new String(Base64Codec.decode(data));
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}
		return result;
	}
	
	public static byte[] encodeToBytes(String str) {
		// getBytes() uses the platform default charset.
		return Base64Codec.encode(str.getBytes());
	}
}
