/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding as two static calls, one to decrypt and
 * one to encrypt. Each call builds a new Cipher from the given IV and key bytes. No state is kept
 * between calls, and every failure reaches the caller as a checked exception.
 */
package teltalio;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    public static byte[] AES_Decode(byte[] ivBytes, byte[] KeyBytes, byte[] input) throws
                                                                                   InvalidAlgorithmParameterException,
                                                                                   InvalidKeyException,
                                                                                   NoSuchAlgorithmException,
                                                                                   BadPaddingException,
                                                                                   IllegalBlockSizeException,
                                                                                   NoSuchPaddingException
    {
        // The IV must be 16 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec Ivps = new IvParameterSpec(ivBytes);
        // The key length picks the AES variant: 16, 24 or 32 bytes. Any other length makes init
        // throw InvalidKeyException.
        SecretKeySpec Keyspec = new SecretKeySpec(KeyBytes, "AES");

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, Keyspec, Ivps);

        // The input must be a multiple of 16 bytes or doFinal throws IllegalBlockSizeException. A
        // wrong key or IV usually shows up as BadPaddingException when the padding check fails.
        return c.doFinal(input);
    }

    public static byte[] AES_Encode(byte[] ivBytes, byte[] KeyBytes, byte[] input) throws
                                                                                   InvalidAlgorithmParameterException,
                                                                                   InvalidKeyException,
                                                                                   NoSuchAlgorithmException,
                                                                                   BadPaddingException,
                                                                                   IllegalBlockSizeException,
                                                                                   NoSuchPaddingException
    {
        IvParameterSpec Ivps = new IvParameterSpec(ivBytes);
        SecretKeySpec Keyspec = new SecretKeySpec(KeyBytes, "AES");

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, Keyspec, Ivps);

        // Output is padded up to the next multiple of 16, adding a full block when the input is
        // already aligned: 20 bytes give 32, and 16 bytes also give 32.
        return c.doFinal(input);
    }
}
