package com.lordara.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * The toolkit's JCA provider. It registers the toolkit's own engine classes; their engine
 * methods stay behind the self-test gate ({@link SelfTest#checkKSXRunnable()}), which only a
 * successful {@link SelfTest#powerUp()} opens.
 */
public final class LordaraProvider extends Provider {

  public static final String NAME = "Lordara";

  private static final String INFO = "Lordara crypto toolkit provider";

  /** Whether SelfTest prints its result. */
  static boolean isPrint = false;

  /** Whether the provider was added with its self tests (approved mode). */
  private static boolean provenMode = false;

  /** 0: the caller may run the self tests. */
  private static int role = 0;

  private static final String P = "com.lordara.provider.crypto.";

  @SuppressWarnings("deprecation")
  public LordaraProvider() {
    super(NAME, 1.0, INFO);

    put("MessageDigest.SHA1", P + "md.SHA1");
    put("MessageDigest.SHA224", P + "md.SHA224");
    put("MessageDigest.SHA256", P + "md.SHA256");
    put("Alg.Alias.MessageDigest.SHA-256", "SHA256");
    put("MessageDigest.SHA384", P + "md.SHA384");
    put("MessageDigest.SHA512", P + "md.SHA512");
    put("MessageDigest.HAS160", P + "md.HAS160");

    put("Cipher.SEED", P + "cipher.Seed");
    put("Cipher.SEED/CBC", P + "cipher.Seedcbc");
    put("Cipher.ARIA", P + "cipher.Aria");
    put("Cipher.DES", P + "cipher.DES");
    put("Cipher.DES/CBC", P + "cipher.DEScbc");
    put("Cipher.RC2", P + "cipher.RC2");
    put("Cipher.RC2/CBC", P + "cipher.RC2cbc");
    put("Cipher.RC5", P + "cipher.RC5");
    put("Cipher.RC5/CBC", P + "cipher.RC5cbc");
    put("Cipher.RC5/ECB", P + "cipher.RC5ecb");
    put("Cipher.RSA", P + "cipher.RSA");
    put("Cipher.PBES2", P + "cipher.PBES2");
    put("Cipher.PBEWithMD2AndDES", P + "cipher.PBEWithMD2AndDES");
    put("Cipher.PBEWithMD5AndRC2", P + "cipher.PBEWithMD5AndRC2");

    put("SecretKeyFactory.SEED", P + "cipher.RawSecretKeyFactory$SEED");
    put("SecretKeyFactory.ARIA", P + "cipher.RawSecretKeyFactory$ARIA");
    put("SecretKeyFactory.DES", P + "cipher.RawSecretKeyFactory$DES");
    put("SecretKeyFactory.RC2", P + "cipher.RawSecretKeyFactory$RC2");
    put("SecretKeyFactory.RC5", P + "cipher.RawSecretKeyFactory$RC5");
    put("SecretKeyFactory.HMACwithSHA1", P + "cipher.RawSecretKeyFactory$HMACwithSHA1");
    put("SecretKeyFactory.HMACwithSHA256", P + "cipher.RawSecretKeyFactory$HMACwithSHA256");

    put("Mac.HMACwithSHA1", P + "mac.HMAC$SHA1");
    put("Mac.HMACwithSHA256", P + "mac.HMAC$SHA256");
    put("Mac.PBMAC1", P + "mac.PBMAC1");

    put("Signature.MD5withDSA", P + "dsa.MD5withDSA");
    put("Signature.NONEwithDSA", P + "dsa.NonHashedDSA");
    put("Signature.HAS160withKCDSA", P + "kcdsa.HAS160withKCDSA");
    put("Signature.SHA1withKCDSA", P + "kcdsa.SHA1withKCDSA");
    put("Signature.SHA224withKCDSA", P + "kcdsa.SHA224withKCDSA");
    put("Signature.SHA256withKCDSA", P + "kcdsa.SHA256withKCDSA");
    put("Signature.MD5withRSA", P + "rsa.MD5withRSA");
    put("Signature.SHA1withRSA", P + "rsa.SHA1withRSA");
    put("Signature.SHA224withRSA", P + "rsa.SHA224withRSA");
    put("Signature.SHA256withRSA", P + "rsa.SHA256withRSA");
    put("Signature.NONEwithRSA", P + "rsa.NonHashedRSASignature");

    put("KeyPairGenerator.DH", P + "dh.DHKeyPairGenerator");
    put("KeyPairGenerator.DSA", P + "dsa.DSAKeyPairGenerator");
    put("KeyPairGenerator.KCDSA", P + "kcdsa.KCDSAKeyPairGenerator");
    put("KeyFactory.DH", P + "dh.DHKeyFactory");
    put("KeyFactory.DSA", P + "dsa.DSAKeyFactory");
    put("KeyFactory.KCDSA", P + "kcdsa.KCDSAKeyFactory");
    put("KeyFactory.RSA", P + "rsa.RSAKeyFactory");
    put("KeyAgreement.DH", P + "dh.DHKeyAgreement");
    put("KeyAgreement.ESDH", P + "dh.ESDHKeyAgreement");
    put("AlgorithmParameterGenerator.DH", P + "dh.DHParameterGenerator");
    put("AlgorithmParameters.DH", P + "dh.DHParameters");
    put("AlgorithmParameters.DSA", P + "dsa.DSAParameters");

    put("SecureRandom.HASHDRBGSHA1", P + "random.HashDRBGs$SHA1");
    put("SecureRandom.HASHDRBGSHA224", P + "random.HashDRBGs$SHA224");
    put("SecureRandom.HASHDRBGSHA256", P + "random.HashDRBGs$SHA256");
    put("SecureRandom.HASHDRBGSHA384", P + "random.HashDRBGs$SHA384");
    put("SecureRandom.HASHDRBGSHA512", P + "random.HashDRBGs$SHA512");
  }

  /**
   * A new instance of the class the given provider registers for type and algorithm.
   *
   * @throws NoSuchAlgorithmException if the provider has no such service or it cannot be made
   */
  public static Object getImplementation(String algorithm, String type, Provider provider)
      throws NoSuchAlgorithmException {
    Provider.Service service = provider.getService(type, algorithm);
    if (service == null) {
      throw new NoSuchAlgorithmException(type + " " + algorithm + " not in " + provider.getName());
    }
    return service.newInstance(null);
  }

  /** Adds the provider and runs the self tests. */
  public static void addAsProvider() {
    addAsProvider(true, false);
  }

  /**
   * Adds the provider to the JCA, once. With selfTest the self tests run ({@link
   * SelfTest#powerUp()}) and the provider works in approved mode; without, the toolkit's
   * engines stay closed until the self tests have passed.
   */
  public static synchronized void addAsProvider(boolean selfTest, boolean print) {
    isPrint = print;
    if (Security.getProvider(NAME) == null) {
      Security.addProvider(new LordaraProvider());
    }
    if (selfTest) {
      provenMode = true;
      SelfTest.powerUp();
    }
  }

  /** The self tests look their algorithms up in this provider: make sure it is installed. */
  static synchronized void prepareSelfTest() {
    if (Security.getProvider(NAME) == null) {
      Security.addProvider(new LordaraProvider());
    }
  }

  public static boolean isProvenMode() {
    return provenMode;
  }

  static int getRole() {
    return role;
  }
}
