package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/** A Cipher whose output equals its input. */
public class NullCipher extends Cipher {

    public NullCipher() {
        super(new Identity(), null, "NULL");
    }

    static final class Identity extends CipherSpi {
        protected void _engineSetMode(String mode) {
        }

        protected void _engineSetPadding(String padding) {
        }

        protected AlgorithmParameters _engineGetParameters() {
            return null;
        }

        protected void _engineInit(int mode, Key key, SecureRandom random) {
        }

        protected void _engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) {
        }

        protected void _engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) {
        }

        protected byte[] _engineUpdate(byte[] in, int off, int len) {
            byte[] out = new byte[len];
            System.arraycopy(in, off, out, 0, len);
            return out;
        }

        protected int _engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
                throws ShortBufferException {
            if (out.length - outOff < len) {
                throw new ShortBufferException();
            }
            System.arraycopy(in, off, out, outOff, len);
            return len;
        }

        protected byte[] _engineDoFinal(byte[] in, int off, int len) {
            return _engineUpdate(in, off, len);
        }

        protected int _engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
                throws ShortBufferException {
            return _engineUpdate(in, off, len, out, outOff);
        }

        protected int _engineGetBlockSize() {
            return 1;
        }

        protected int _engineGetOutputSize(int len) {
            return len;
        }

        protected byte[] _engineGetIV() {
            return null;
        }
    }
}
