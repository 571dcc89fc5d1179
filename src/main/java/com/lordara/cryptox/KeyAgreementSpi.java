package com.lordara.cryptox;

/**
 * Base of the toolkit's key agreements.
 *
 * @see javax.crypto.KeyAgreementSpi
 */
public abstract class KeyAgreementSpi extends javax.crypto.KeyAgreementSpi {
}
