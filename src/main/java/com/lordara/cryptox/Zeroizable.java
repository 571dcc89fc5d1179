package com.lordara.cryptox;

/** Objects holding secret material that can be wiped. */
public interface Zeroizable {
    void zeroize();
}
