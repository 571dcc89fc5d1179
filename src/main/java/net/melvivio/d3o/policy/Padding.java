/*
 * Contract for adding and removing padding, where pSize is the block size in bytes.
 */
package net.melvivio.d3o.policy;

public interface Padding {

    byte[] unpad(byte[] data, int pSize);

    byte[] pad(byte[] data, int pSize);
}
