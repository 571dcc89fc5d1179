package com.lordara.cryptox;

import com.lordara.asn1.ASN1Tag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Represents the encrypted content of a Serializable object.
 *
 * The content is encrypted and sealed in a byte array.
 */

public class SealedObject implements java.io.Serializable {

    private static final String messages[] =
        {
            "",
            "",
            "",
            "",
            "",
        }
    ;
    
    // Decodes the message strings in place.
    static {
			String arr[] = messages;
		  
		int i, t_strsIdx, idx = 0;
    char[] t_chars;
    t_chars = arr[0].toCharArray();
		t_strsIdx = t_chars.length;
    if(t_strsIdx <= 1 || t_strsIdx > idx) {
        i = idx;
        do {
            t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?43:125:35:25:88);
            i ++;
        } while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true)        ;
    }
		arr[0] = new String(t_chars).intern();

		t_chars = arr[1].toCharArray();
		t_strsIdx = t_chars.length;
		if (t_strsIdx <= 1 || t_strsIdx > (idx -= idx)) {
			i = idx;
			do {
				t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?43:125:35:25:88);
				i ++;
			} while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true);
		}
		arr[1] = new String(t_chars).intern();

		t_chars = arr[2].toCharArray();
		t_strsIdx = t_chars.length;
		if (t_strsIdx <= 1 || t_strsIdx > (idx -= idx)) {
			i = idx;
			do {
				t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?43:125:35:25:88);
				i ++;
			} while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true);
		}
		arr[2] = new String(t_chars).intern();

		t_chars = arr[3].toCharArray();
		t_strsIdx = t_chars.length;
		if (t_strsIdx <= 1 || t_strsIdx > (idx -= idx)) {
			i = idx;
			do {
				t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?43:125:35:25:88);
				i ++;
			} while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true);
		}
		arr[3] = new String(t_chars).intern();

		t_chars = arr[4].toCharArray();
		t_strsIdx = t_chars.length;
		if (t_strsIdx <= 1 || t_strsIdx > (idx -= idx)) {
			i = idx;
			do {
				t_chars[idx] ^= (char)(i%5 != 0?i%5 != 1?i%5 != 2?i%5 != 3?43:125:35:25:88);
				i ++;
			} while(t_strsIdx != 0 ? (t_strsIdx > (idx = i)) : true);
		}
		arr[4] = new String(t_chars).intern();
	}

    /** Constructs a SealedObject from any Serializable object.
    *
    * @param object The object to protect.
    * @param cipher A cipher for encryption.
    * @exception IOException This exception is thrown if an error occurs
    * during serialization.
    * @exception IllegalBlockSizeException This exception is thrown when
    * the length of data provided to a block cipher is incorrect.
    */
    public SealedObject(Serializable object, javax.crypto.Cipher cipher)
        throws IllegalBlockSizeException, IOException
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bao);
        // Serialize the object using the ObjectOutputStream
        oos.writeObject(object);
        oos.close();
        // Get the serialized object
        byte sObj[] = bao.toByteArray();
        // Encrypt the serialized object
        try{
            encryptedContent = cipher.doFinal(sObj);
        }catch(javax.crypto.BadPaddingException be) {
            throw new IllegalArgumentException(messages[4]);
        }catch(javax.crypto.IllegalBlockSizeException bse) {
            throw new IllegalBlockSizeException(messages[4]);
        }
        // Save the algorithm
        algorithm = cipher.getAlgorithm();
        // Get the cipher params
        java.security.AlgorithmParameters params = cipher.getParameters();
        // params can be null. This is not an error when dealing with
        // some algorithms, such as ECB mode
        if(params != null){
            paramsAlgorithm = params.getAlgorithm();
            encodedParams = params.getEncoded();
        }
    }

    /** Retrieves the encrypted object.
    *
    * The sealed object is decrypted, de-serialized, and the original
    * object is returned
    *
    * @param key The decryption key.
    * @return The retrieved object.
    * @exception IOException This exception is thrown if an error occurs
    * during de-serialization.
    * @exception ClassNotFoundException This exception is thrown if an error
    * occurs during de-serialization.
    * @exception InvalidKeyException This exception is thrown if there is an
    * error during the initialization of the cipher.
    * @exception NoSuchAlgorithmException This exception is thrown if an
    * error occurs during the retrieval of the algorithm.
    */
    public final Object getObject(Key key)
        throws IOException, ClassNotFoundException, InvalidKeyException,
        NoSuchAlgorithmException
    {
        Object object;
        // Get new algorithm parameters from their encoding
        AlgorithmParameters params = null;
        if(paramsAlgorithm != null){
            params = AlgorithmParameters.getInstance
                (paramsAlgorithm);
            params.init(encodedParams);
        }
        javax.crypto.Cipher cipher;
        try{
            // Instantiate a cypher object with the original algorithm
            cipher = javax.crypto.Cipher.getInstance(algorithm);
        }catch(javax.crypto.NoSuchPaddingException nspe){
            throw new IOException(messages[3]);
        }
        // Try to init the cipher
        try{
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, params);
        }catch(InvalidAlgorithmParameterException iape){
            throw new IOException(messages[2] + iape.toString());
        }

        // Decrypt the contents of the SealedObject
        byte decryptedContent[];
        try{
            decryptedContent = cipher.doFinal(encryptedContent);
        }catch(javax.crypto.BadPaddingException be){
            throw new IOException(messages[3]);
        }catch(javax.crypto.IllegalBlockSizeException bse){
            throw new IOException(messages[1] + bse.toString());
        }

        // Transfer the decrypted contents into a byte array input stream
        ByteArrayInputStream bais =
            new ByteArrayInputStream(decryptedContent);
        // Create an object input stream with the byte array input stream
        ObjectInputStream ois = new ObjectInputStream(bais);
        try{
            // Read the object from the object input stream
            object = ois.readObject();
        }catch(OptionalDataException ode){
            throw new IOException(messages[0]);
        }
        return object;
    }

    /** Retrieves the encrypted object.
    *
    * The sealed object is decrypted, de-serialized, and the original
    * object is returned
    *
    * @param key The decryption key.
    * @param provider The name of a cryptography provider.
    * @return The retrieved object.
    * @exception IOException This exception is thrown when an error occurs
    * during de-serialization.
    * @exception ClassNotFoundException This exception is thrown when an error
    * occurs during de-serialization.
    * @exception InvalidKeyException This exception is thrown when an error
    * occurs during initialization of the cipher.
    * @exception NoSuchAlgorithmException This exception is thrown when an
    * error occurs during retrieval of the algorithm.
    * @exception NoSuchProviderException This exception is thrown when an
    * error occurs during retrieval of the algorithm.
    */
    public final Object getObject(Key key, String provider)
        throws IOException, ClassNotFoundException, InvalidKeyException,
        NoSuchAlgorithmException, NoSuchProviderException
    {
        Object object;
        // Get new algorithm parameters from their encoding
        AlgorithmParameters params = null;
        if(paramsAlgorithm != null){
            params = AlgorithmParameters.getInstance
                (paramsAlgorithm, provider);
            params.init(encodedParams);
        }
        javax.crypto.Cipher cipher;
        try{
            // Instantiate a cypher object with the original algorithm
            cipher = javax.crypto.Cipher.getInstance(algorithm, provider);
        }catch(javax.crypto.NoSuchPaddingException nspe){
            throw new IOException(messages[3]);

        }
        // Try to init the cipher
        try{
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, params);
        }catch(InvalidAlgorithmParameterException iape){
            throw new IOException(messages[2] + iape.toString());
        }

        // Decrypt the contents of the SealedObject
        byte decryptedContent[];
        try{
            decryptedContent = cipher.doFinal(encryptedContent);
        }catch(javax.crypto.BadPaddingException be){
            throw new IOException(messages[3]);
        }catch(javax.crypto.IllegalBlockSizeException bse){
            throw new IOException(messages[1] + bse.toString());
        }

        // Transfer the decrypted contents into a byte array input stream
        ByteArrayInputStream bais =
            new ByteArrayInputStream(decryptedContent);
        // Create an object input stream with the byte array input stream
        ObjectInputStream ois = new ObjectInputStream(bais);
        try{
            // Read the object from the object input stream
            object = ois.readObject();
        }catch(OptionalDataException ode){
            throw new IOException(messages[0]);
        }
        if(ASN1Tag.flag)
			com.lordara.cryptox.CipherSpi.flag ++;
        return object;
    }

    /** Retrieves the encrypted object.
    *
    * The sealed object is decrypted, de-serialized, and the original
    * object is returned.
    *
    * @param cipher The cipher used for decryption
    * @return The retrieved object.
    * @exception IOException This exception is caused by an error that
    * occurs during de-serialization.
    * @exception ClassNotFoundException This exception is caused by an error
    * that occurs during de-serialization.
    * @exception IllegalBlockSizeException This exception is thrown when the
    * length of data provided to a block cipher is incorrect.
    * @exception BadPaddingException This exception is thrown when a
    * particular padding mechanism is expected for the input data but the
    * data is not padded properly.
    */
    public final Object getObject(javax.crypto.Cipher cipher)
        throws IOException, ClassNotFoundException, IllegalBlockSizeException,
        javax.crypto.BadPaddingException
    {
        Object object;
        try{
            // Decrypt the contents of the SealedObject
            byte decryptedContent[] = cipher.doFinal(encryptedContent);

            // Transfer the decrypted contents into a byte array input stream
            ByteArrayInputStream bais =
                new ByteArrayInputStream(decryptedContent);
            // Create an object input stream with the byte array input stream
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Read the object from the object input stream
            object = ois.readObject();
        }catch(OptionalDataException ode) {
            throw new IOException(messages[0]);
        }catch (javax.crypto.IllegalBlockSizeException ibse) {
            throw new IllegalBlockSizeException();
        }
        return object;
    }

    /** Retrieves the name of the encryption algorithm used.
    *
    * @return The name of the encryption algorithm used.
    */
    public final String getAlgorithm(){
        return(algorithm);
    }

    private String algorithm;
    private byte[] encodedParams;
    private String paramsAlgorithm;
    private byte[] encryptedContent;
}
