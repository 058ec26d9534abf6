/*
 * Makes 2048-bit RSA key pairs, turns keys into Base64 strings and back, converts between that
 * string form and PEM text, and encrypts or decrypts with PKCS#1 v1.5 padding. Keys pass through
 * the save methods to become strings. Before encrypt or decrypt, they come back through the load
 * methods. Every method is static and keeps no state between calls.
 */
package com.zaldator.rnbase.share.lib;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA helpers. A stored public key is the Base64 of its X.509 encoding, a stored private key the
 * Base64 of its PKCS#8 encoding; the proxy gets and sends public keys as PEM.
 */
public class RnbaseCipher {
    private static final String ALGORITHM = "RSA";
    /**
     * With ECB the whole input is one RSA block: a 2048-bit key takes at most 256 - 11 = 245 bytes
     * of plain text, and doFinal throws on anything longer.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PEM_BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_END = "-----END PUBLIC KEY-----";

    public static KeyPair buildKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        // 2048 bits gives a 256-byte modulus, so every cipher text is 256 bytes.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static String savePublicKey(PublicKey publicKey) {
        return Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    public static String savePrivateKey(PrivateKey privateKey) {
        return Base64.getEncoder().encodeToString(privateKey.getEncoded());
    }

    /**
     * Turns a PEM public key back into the stored form.
     */
    public static String savePublicKey(String pem) {
        // All whitespace is removed, including the line breaks genPublicPemFile adds, so wrapping
        // and unwrapping a key gives the same string.
        return pem.replace(PEM_BEGIN, "").replace(PEM_END, "").replaceAll("\\s", "");
    }

    /**
     * Wraps a stored public key as PEM, 64 characters a line.
     */
    public static String genPublicPemFile(String publicKeyStr) {
        StringBuilder sb = new StringBuilder(PEM_BEGIN).append('\n');
        // A 2048-bit X.509 key is 294 bytes, or 392 Base64 characters, which makes six full lines
        // of 64 and a last line of 8.
        for (int i = 0; i < publicKeyStr.length(); i += 64) {
            // The end index is exclusive, and Math.min keeps the last, shorter line inside the
            // string.
            sb.append(publicKeyStr, i, Math.min(publicKeyStr.length(), i + 64)).append('\n');
        }
        return sb.append(PEM_END).append('\n').toString();
    }

    public static PublicKey loadPublicKey(String publicKeyStr) {
        try {
            // Invalid Base64 makes the decoder throw IllegalArgumentException before the key
            // factory runs, which is the same type as the wrapped key errors below.
            return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyStr)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("invalid public key", e);
        }
    }

    public static PrivateKey loadPrivateKey(String privateKeyStr) {
        try {
            return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKeyStr)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("invalid private key", e);
        }
    }

    /**
     * PKCS#1 padding is random, so the same plain text gives different cipher text on each call.
     */
    public static byte[] encrypt(PublicKey publicKey, byte[] plain) throws GeneralSecurityException {
        return doFinal(Cipher.ENCRYPT_MODE, publicKey, plain);
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] encrypted) throws GeneralSecurityException {
        return doFinal(Cipher.DECRYPT_MODE, privateKey, encrypted);
    }

    private static byte[] doFinal(int mode, Key key, byte[] data) throws GeneralSecurityException {
        // A new Cipher on each call because Cipher instances are not thread-safe, so the static
        // methods can run at the same time.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
