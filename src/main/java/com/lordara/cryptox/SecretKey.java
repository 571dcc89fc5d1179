package com.lordara.cryptox;

/** A secret (symmetric) key of this toolkit. */
public interface SecretKey extends javax.crypto.SecretKey {
}
