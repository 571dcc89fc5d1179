/*
 * Runs start-up checks for a cryptographic provider and keeps the outcome in one shared state that
 * other code reads before use. doTest checks the caller's role and calls runSelfTests. That method
 * first verifies the provider's own jar once, checking signer certificate chains against an
 * embedded certificate and a KCDSA signature over selected entries. It then constructs the core
 * algorithm classes and runs each algorithm self-test case. Any exception sets the state to FAILED
 * and keeps the cause; otherwise the state becomes SUCCESS. checkKSXRunnable throws unless the
 * state is SUCCESS, and powerUp runs the tests only from IDLE.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.provider.crypto.cipher.Aria;
import com.lordara.provider.crypto.cipher.CipherSelfTestCase;
import com.lordara.provider.crypto.cipher.RSA;
import com.lordara.provider.crypto.cipher.Seed;
import com.lordara.provider.crypto.kcdsa.KCDSAPublicKeyImpl;
import com.lordara.provider.crypto.kcdsa.KCDSASelfTestCase;
import com.lordara.provider.crypto.kcdsa.SHA256withKCDSA;
import com.lordara.provider.crypto.mac.MACSelfTestCase;
import com.lordara.provider.crypto.md.MDSelfTestCase;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.random.HashDRBG;
import com.lordara.provider.crypto.random.RandomSelfTestCase;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.rsa.RSASignSelfTestCase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class SelfTest {

  /**
   * Message texts are picked by fixed index at each use below, so their order must not change.
   */
  private static final String[] messages = { decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars(""))
          , decodeString(toXorChars("")), };

  /**
   * Set after the first powerUp call whatever its outcome; only together with state SUCCESS does
   * it make later powerUp calls return at once.
   */
  private static boolean powerUpDone = false;

  private static final String[] stateNames = {
      decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars(""))
  };

  /**
   * The single instance whose state and failure fields hold the process-wide result; the static
   * methods read and write only through it.
   */
  private static SelfTest instance = new SelfTest();

  /**
   * Holds the exception that ended the last failing run; a later successful run does not clear it.
   */
  private Throwable failure;

  /**
   * Holds IDLE, IN_PROGRESS, SUCCESS or FAILED and is used directly as an index into stateNames,
   * whose five entries cover values 1 to 4.
   */
  private int state;

  private static boolean initialized = false;

  /**
   * Set only after verifyJar returns normally, so a failed jar check is repeated on the next run.
   */
  private static boolean jarVerified = false;

  /**
   * Parsed from certificateBytes on first need and then reused.
   */
  private static X509Certificate signerCertificate = null;

  private static final byte[] certificateBytes = decodeString(toXorChars("")).getBytes();

  /**
   * Resolved lazily from a name in messages and cached for the stack-frame check.
   */
  static Class selfClass;

  static Class jarAnchorClass;

  /**
   * Starting in IDLE is what lets powerUp run the tests on its first call.
   */
  private SelfTest() {
    state = IDLE;
  }

  /**
   * Checks the jar that holds the provider; verifyCertificates opens the jar, so it must run
   * before verifySignature, and close releases it.
   */
  static class JarVerifier {
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * resolveJar replaces this with the URL actually opened before running the privileged action,
     * which receives this verifier.
     */
    URL jarUrl;

    private JarFile jarFile = null;

    JarVerifier(URL jarUrl) {
      this.jarUrl = jarUrl;

    }

    // XOR-decodes the obfuscated string constants of this class
    private static String decode(String msg) {
      char[] chars = msg.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int type = i % 5;
        chars[i] ^= (type == 0) ? 0x67 : ((type == 1) ? 0x29 : ((type == 2) ? 0x4f : ((type == 3) ? 0x62 : 0x3a)));
      }
      return new String(chars).intern();
    }

    /**
     * Picks one of three URL forms by protocol: one protocol is kept as is, another has a pattern
     * replaced before being wrapped, and any other is wrapped with the same prefix and suffix.
     */
    private JarFile resolveJar(URL jarUrl) throws MalformedURLException,
                                            PrivilegedActionException {

      // normalize the location into a URL that addresses the jar itself
      if (jarUrl.getProtocol().equalsIgnoreCase(strings[5])) {
        this.jarUrl = jarUrl;
      } else if (jarUrl.getProtocol().equalsIgnoreCase(strings[1])) {
        this.jarUrl = new URL(strings[4] + jarUrl.toString()
            .replaceAll(strings[2], strings[3]) + strings[0]);

      } else {
        this.jarUrl = new URL(strings[4] + jarUrl.toString() + strings[0]);

      }

      // return jarFile
      return (JarFile) AccessController.doPrivileged(new JarFileAction(this));

    }

    /**
     * Grows a chain from startIdx while each next certificate's subject equals the current one's
     * issuer; for certs A (issued by B), B (issued by C) and D with startIdx 0, it returns [A, B].
     * It returns null once startIdx is past the end, which ends the caller's loop.
     */
    private static X509Certificate[] extractChain(Certificate[] certs,
        int startIdx) {

      if (startIdx > certs.length - 1) {
        return null;
      }

      int endIdx = startIdx;
      while (endIdx < certs.length - 1) {
        // cert can be start certificate at endIdx + 1
        if (((X509Certificate) certs[endIdx + 1]).getSubjectDN().equals(
            ((X509Certificate) certs[endIdx]).getIssuerDN()) == true) {

          endIdx++;
          continue;
        } else {
          break;
        }
      }

      // obtain certificates. certs[startIdx]:start certificate
      // , certs[endIdx]:last certificate
      X509Certificate[] chain = new X509Certificate[endIdx - startIdx + 1];

      for (int i = 0; i < chain.length; i++) {
        chain[i] = (X509Certificate) certs[startIdx + i];
      }

      return chain;
    }

    /**
     * Reads the stored signature entry in 4 KB chunks until read returns 0 or -1.
     */
    private byte[] readEntryBytes() throws IOException {
      // reads the signature stored in the jar
      JarEntry zipEntry = jarFile.getJarEntry(strings[13]);
      InputStream zin = jarFile.getInputStream(zipEntry);

      byte[] temp = new byte[0x1000];
      int read = 0;
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      for (;;) {
        read = zin.read(temp);

        if (read > 0) {
          bout.write(temp, 0, read);
        } else {
          break;

        }
      }
      zin.close();
      bout.close();

      return bout.toByteArray();
    }

    /**
     * Needs jarFile opened by verifyCertificates; it builds the KCDSA public key from four hex
     * constants and verifies the stored signature over the contents of the matching entries.
     */
    void verifySignature() {
      try {

        BigInteger p = null, q = null, g = null, y = null;
        byte[] temp = new byte[0x1000];
        int read = 0;
        // Matching entries must total at most 0x1400000 bytes (20 MiB); beyond that, put throws
        // and the exception is wrapped below.
        ByteBuffer buff = ByteBuffer.allocate(0x1400000);

        // KCDSA public key parameters
        p = new BigInteger(strings[8], 16);
        q = new BigInteger(strings[7], 16);
        g = new BigInteger(strings[9], 16);
        y = new BigInteger(strings[12], 16);

        KCDSAPublicKeyImpl par = new KCDSAPublicKeyImpl(y, p, q, g);

        Signature signature = new com.lordara.provider.crypto.kcdsa.SHA256withKCDSA();
        signature.initVerify(par);

        // collect the contents of the matching entries into the buffer
        Enumeration entries = jarFile.entries();
        while (entries.hasMoreElements()) {
          JarEntry entry = (JarEntry) entries.nextElement();
          String file = entry.getName();
          // Names of six characters or fewer are skipped; longer names are compared on their last
          // five characters.
          if (file.length() > 6) {
            String suffix = (String) file.substring(file.length() - 5,
                file.length());
            if (!(suffix.compareTo(strings[6]) == 0)) {
              continue;
            }

            InputStream fin = jarFile.getInputStream(entry);
            while (true) {
              if ((read = fin.read(temp)) > 0) {
                buff.put(temp, 0, read);
              } else
                break;
            }
            fin.close();
          }
        }

        // The whole backing array is signed, so the data checked is always 0x1400000 bytes, with
        // zeros after the copied content; whatever produced the stored signature must match this
        // layout.
        signature.update(buff.array(), 0, buff.array().length);
        if (!signature.verify(readEntryBytes())) {
          throw new KSXRuntimeException(strings[11]);
        }

      } catch (KSXRuntimeException e) {
        // Rethrown unchanged so that the catch-all below does not wrap it.
        throw e;

      } catch (Exception e) {
        e.printStackTrace();
        throw new KSXRuntimeException(strings[10], e);

      }

    }

    protected void close() throws java.io.IOException {
      if (jarFile != null) {
        jarFile.close();

      }
    }

    /**
     * Certificate Path checking to Trust Anchor(CA)
     */
    public void verifyCertificates(X509Certificate trustX509) throws IOException
        {

      int read;
      if (trustX509 == null) {
        throw new SecurityException(strings[15]);
      }

      // The jar is opened here on first use, and verifySignature later depends on it.
      try {
        // resolve manifest include jar file
        if (jarFile == null)
          jarFile = resolveJar(jarUrl);
      } catch (Exception e) {
        SecurityException sc = new SecurityException();
        sc.initCause(e);
        throw sc;
      }

      JarEntry entry;
      Vector signedEntries = new Vector();

      if (jarFile.getManifest() == null) {
        throw new SecurityException(strings[17]);
      }

      entry = null;
      byte[] buffer = new byte[8192];

      // A jar entry's signers are only known after its stream has been read to the end, which is
      // why this loop drains and discards each entry's data.
      Enumeration e = jarFile.entries();
      while (e.hasMoreElements()) {
        entry = (JarEntry) e.nextElement();

        if (entry.isDirectory())
          continue;

        signedEntries.addElement(entry);

        InputStream fin = jarFile.getInputStream(entry);

        while ((read = fin.read(buffer, 0, buffer.length)) != -1) {
          // dummy to fully read in entry
        }

        fin.close();
      }

      for (e = signedEntries.elements(); e.hasMoreElements();) {
        entry = (JarEntry) e.nextElement();

        Certificate[] certs = entry.getCertificates();
        if ((certs != null) && (certs.length != 0)) {

          boolean logvar = false;

          // An entry's certificate array can hold several chains one after another; only each
          // chain's first certificate is compared. For [A, B, C], where B issued A, the first
          // chain is [A, B], i becomes 2, and then [C] is tried.
          for (int i = 0;;) {
            java.security.cert.X509Certificate[] chain = extractChain(certs, i);

            if (chain != null) {
              if (chain[0].equals(trustX509)) {
                logvar = true;
                break;
              }

              i += chain.length;

            } else {
              break;

            }
          }

          if (logvar == false) {
            throw new SecurityException(strings[18]);
          }

        } else if (entry.getName().startsWith(strings[16])) {

        } else {
          // An entry without certificates fails unless its name starts with the exempt prefix
          // tested just above.
          throw new SecurityException(strings[14]);
        }

      } // end for CertsPath verify

    }

  }

  /** Verify current running class is not modified */
  private static final synchronized void verifyJar(Class finalcls)
      {

    // Finds the location of the given class's code under privilege; a null location fails at once.
    java.net.URL url = (java.net.URL) AccessController
        .doPrivileged(new ClassLocationAction(finalcls));

    if (url == null) {
      throw new KSXRuntimeException(messages[6]);

    }

    JarVerifier verifier = new JarVerifier(url);
    try {
      // load the trusted signer certificate once
      if (signerCertificate == null)
        signerCertificate = loadCertificate();

      // Must come first because it opens the jar that the signature check reads.
      verifier.verifyCertificates(signerCertificate);

      // public key stored in jar verify
      verifier.verifySignature();

    } catch (Exception e) {
      throw new KSXRuntimeException(messages[7], e);

    } finally {
      // release resources
      try {
        // A close error is ignored so that it cannot replace the outcome of the verification.
        verifier.close();

      } catch (java.io.IOException e) {
      }
    }

  }

  /**
   * Stays IN_PROGRESS while running, which is when checkKSXRunnable's stack-frame exemption
   * applies; it reports failure by returning false rather than throwing.
   */
  private synchronized boolean runSelfTests() {

    LordaraProvider.prepareSelfTest();
    setState(IN_PROGRESS);

    try {
      /** Verify self JAR */
      verifyOnce();

      CoreFunctionTest();

      // Each case signals failure by throwing, so the first failing case stops the rest.
      SelfTestCase[] tests = new SelfTestCase[] {
          new CipherSelfTestCase()
          , new MDSelfTestCase()
          , new MACSelfTestCase()
          , new RSASignSelfTestCase()
          , new KCDSASelfTestCase()
          , new RandomSelfTestCase() };

      for (int i = 0; i < tests.length; i++) {
        tests[i].selfTest();
      }

      setState(SUCCESS);

    } catch (Exception e) {
      failure = e;
      setState(FAILED);
      return false;
    }

    return true;
  }

  /** Service Function Test */
    public static void CoreFunctionTest()
    {
        // Constructing each core class exercises its setup; any exception other than
        // KSXRuntimeException is wrapped in one.
        try
        {
            new BigInteger("", 16);
            new RSA();
            new Seed();
            new Aria();
            new SHA256();
            new SHA256withKCDSA();
            new HashDRBG(messages[1]);
            new RSAPSSSignature(new SHA256());
        } catch(KSXRuntimeException kse) {
            throw kse;
        } catch(Exception e) {
            throw new KSXRuntimeException(messages[0], e);
        }
    }

  /**
   * Turns the checked lookup failure into a NoClassDefFoundError that keeps the cause.
   */
  static Class getClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /** Public method to check if KSX is ready to use. */
  public static void checkKSXRunnable() {
    // The exception is built first so that its stack trace can be searched. While the state is
    // SELFTESTS, a frame with the named class and method makes the call return quietly, so calls
    // reached from that method during a run pass.
    if (!SelfTest.isKSXRunnable()) {
      KSXRuntimeException re = new KSXRuntimeException(
          messages[5] + getStateString());
      StackTraceElement[] stacks = re.getStackTrace();
      for (int i = 0; i < stacks.length; i++) {
        StackTraceElement stack = stacks[i];
        if (SelfTest.instance.state == SELFTESTS) {
          if (stack.getClassName().equals(
              (selfClass == null ? selfClass = getClass(messages[4])
                  : selfClass).getName())
              &&


            stack.getMethodName().equals(messages[3])) {
          return;
          }
        }
      }
      throw re;
    }
  }

  /**
   * Verify JAR only once. If a modified JAR is found, throw an exception.
   */
  private static final synchronized void verifyOnce() {
    // Synchronized on the class together with verifyJar, so concurrent runs cannot verify the jar
    // twice.
    if (jarVerified) {
      return;
    }

    Class cls = (jarAnchorClass == null ? jarAnchorClass = getClass(messages[2])
        : jarAnchorClass);
    verifyJar(cls);
    jarVerified = true;
  }

  /**
   * Run Self Tests
   * 
   * @return true if all tests succeed, false it any one failure occurs.
   */
  public static boolean doTest() {

    // Only role 0 may run the tests; any other role gets an exception before the state changes.
    if (LordaraProvider.getRole() != 0) {
      throw new KSXRuntimeException(messages[10]);
    }
    return instance.runSelfTests();
  }

  private static X509Certificate loadCertificate() throws IOException,
                                                  CertificateException {
    CertificateFactory factory = CertificateFactory
        .getInstance(messages[11]);

    // Parses the embedded certificate bytes with the factory type named in messages.
    ByteArrayInputStream in = new ByteArrayInputStream(certificateBytes);
    X509Certificate cert = (X509Certificate) factory
        .generateCertificate(in);
    in.close();
    return cert;
  }

  // XOR-decodes the obfuscated string constants of this class
  private static String decodeString(char[] msg) {
    // Each character is XORed with one of five keys chosen by index mod 5; for example, index 7
    // gives 7 mod 5 = 2 and so uses 0x1f.
    int key4 = 0x2b;
    for (int i = 0; i < msg.length; i++) {
      int type = i % 5;
      msg[i] ^= (type == 0) ? 0x0a : ((type == 1) ? 0x51 : ((type == 2) ? 0x1f : ((type == 3) ? 0x63 : key4)));

    }

    return new String(msg).intern();
  }

  /**
   * Arrays of two or more characters come back unchanged; a single character is XORed with 0x2b
   * first.
   */
  private static char[] toXorChars(String msg) {
    char[] chars = msg.toCharArray();
    if (chars.length >= 2) {
      return chars;
    } else if (chars.length != 0) {
      chars[0] ^= 0x2b;
    }
    return chars;
  }

  public static Throwable getFailure() {
    return instance.failure;
  }

  public static int getState() {
    return instance.state;
  }

  public static String getStateString() {
    // Relies on state being a valid index into stateNames.
    return stateNames[instance.state];
  }

  public static boolean isKSXRunnable() {
    return instance.state == SUCCESS;
  }

  /**
   * Command line operation: runs the self tests.
   */
  public static void main(String[] args) {
    // Prints the outcome only when printing is enabled, but always prints the stored failure's
    // stack trace when a run fails.
    if (doTest() == false) {
      if (LordaraProvider.isPrint) {
        System.out.println(messages[9]);
      }
      getFailure().printStackTrace();
      return;
    }
    if (LordaraProvider.isPrint)
      System.out.println(messages[8]);
  }

  public synchronized static void powerUp() {
    // Only IDLE triggers a run, so a call made after FAILED or during IN_PROGRESS runs nothing and
    // just sets powerUpDone.
    if (powerUpDone && (instance.state == SUCCESS)) {
      return;
    }
    if (instance.state == IDLE) {
      if (!doTest()) {
        if (LordaraProvider.isPrint) {
          System.out.println(messages[9]);
        }

        getFailure().printStackTrace();
      } else {
        if (LordaraProvider.isPrint)
          System.out.println(messages[8]);
      }
    }
    powerUpDone = true;
  }

  private static final int IDLE = 1;

  private static final int IN_PROGRESS = 2;

  private static final int SUCCESS = 3;

  private static final int FAILED = 4;

  /**
   * Has the same value as IN_PROGRESS, so the exemption in checkKSXRunnable applies exactly while
   * tests run.
   */
  private static final int SELFTESTS = 2;

  /**
   * Stores the value without checking it, so callers must pass one of the four state constants.
   */
  protected static void setState(int state) {
    instance.state = state;
  }

}
