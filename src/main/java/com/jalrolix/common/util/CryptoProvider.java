/*
 * Provider named "Crypto" whose only entry maps SecureRandom SHA1PRNG to a Harmony software
 * implementation class, looked up by name through SecureRandom.getInstance.
 */
package com.jalrolix.common.util;

import java.security.Provider;

/**
 * The platform's "Crypto" provider of SHA1PRNG, asked for by name where a seeded generator must
 * give the same key for the same seed.
 */
public class CryptoProvider extends Provider {
	public CryptoProvider() {
		super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
		put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
		put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
	}
}
