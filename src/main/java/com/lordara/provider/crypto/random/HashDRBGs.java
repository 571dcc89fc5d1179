/*
 * Gives each supported digest name a HashDRBG subclass whose no-argument constructor passes that
 * name to HashDRBG, so the generator can be created from its class alone. The private constructor
 * keeps the holder class itself from being instantiated.
 */
package com.lordara.provider.crypto.random;

/** Hash_DRBG instances with a no-argument constructor, one per digest, as the provider needs. */
public final class HashDRBGs {
    private HashDRBGs() {
    }

    public static final class SHA1 extends HashDRBG {
        public SHA1() {
            super("SHA1");
        }
    }

    public static final class SHA224 extends HashDRBG {
        public SHA224() {
            super("SHA224");
        }
    }

    public static final class SHA256 extends HashDRBG {
        public SHA256() {
            super("SHA256");
        }
    }

    public static final class SHA384 extends HashDRBG {
        public SHA384() {
            super("SHA384");
        }
    }

    public static final class SHA512 extends HashDRBG {
        public SHA512() {
            super("SHA512");
        }
    }
}
