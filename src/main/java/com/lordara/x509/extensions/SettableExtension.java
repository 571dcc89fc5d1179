package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;

/**
 * An extension that can be set from one configuration value.
 */
public interface SettableExtension {

    /**
     * @param critical the criticality of the extension
     * @param value the configuration value
     * @param issuerCert the issuer certificate, if the value refers to it
     * @return true if the extension was set
     */
    boolean loadExtension(boolean critical, String value, X509Certificate issuerCert);
}
