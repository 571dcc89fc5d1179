package com.lordara.provider;

import com.lordara.cryptox.spec.DHPrivateKeySpec;
import com.lordara.cryptox.spec.DHPublicKeySpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;

/**
 * Converts JCE (javax.crypto.spec) objects into their com.lordara.cryptox.spec counterparts.
 * Objects of other types, and those already converted, are returned unchanged.
 */
public class AutoJCE {

    public static Object toJCEX(Object o) {
        if (o instanceof javax.crypto.spec.PBEParameterSpec && !(o instanceof PBEParameterSpec)) {
            javax.crypto.spec.PBEParameterSpec s = (javax.crypto.spec.PBEParameterSpec) o;
            return new PBEParameterSpec(s.getSalt(), s.getIterationCount());
        }
        if (o instanceof javax.crypto.spec.PBEKeySpec && !(o instanceof PBEKeySpec)) {
            javax.crypto.spec.PBEKeySpec s = (javax.crypto.spec.PBEKeySpec) o;
            if (s.getSalt() == null) {
                return new PBEKeySpec(s.getPassword());
            }
            if (s.getKeyLength() == 0) {
                return new PBEKeySpec(s.getPassword(), s.getSalt(), s.getIterationCount());
            }
            return new PBEKeySpec(s.getPassword(), s.getSalt(), s.getIterationCount(), s.getKeyLength());
        }
        if (o instanceof javax.crypto.spec.DHPrivateKeySpec && !(o instanceof DHPrivateKeySpec)) {
            javax.crypto.spec.DHPrivateKeySpec s = (javax.crypto.spec.DHPrivateKeySpec) o;
            return new DHPrivateKeySpec(s.getX(), s.getP(), s.getG());
        }
        if (o instanceof javax.crypto.spec.DHPublicKeySpec && !(o instanceof DHPublicKeySpec)) {
            javax.crypto.spec.DHPublicKeySpec s = (javax.crypto.spec.DHPublicKeySpec) o;
            return new DHPublicKeySpec(s.getY(), s.getP(), s.getG());
        }
        return o;
    }
}
