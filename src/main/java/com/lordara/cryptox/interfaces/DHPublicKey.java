package com.lordara.cryptox.interfaces;

/** A Diffie-Hellman public key of this toolkit. */
public interface DHPublicKey extends javax.crypto.interfaces.DHPublicKey {
}
