package com.lordara.cryptox.interfaces;

/** A Diffie-Hellman private key of this toolkit. */
public interface DHPrivateKey extends javax.crypto.interfaces.DHPrivateKey {
}
