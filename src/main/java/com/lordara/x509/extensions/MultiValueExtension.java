package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * An extension that is set from numbered configuration properties
 * basePropName + "1", basePropName + "2", ...
 */
public interface MultiValueExtension {

    /**
     * @return true if at least one value was loaded
     */
    boolean loadExtension(boolean critical, String oid, X509Certificate issuerCert,
                          String basePropName, Properties props);
}
