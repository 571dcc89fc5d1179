/*
 * Pads a byte array up to a multiple of the block size using zero bytes and a final length byte,
 * and removes that padding again when the trailing bytes match this layout.
 */
package net.melvivio.d3o.policy;

public class PkcsPadding implements Padding {

    private final byte padByte;
    private String name = Strings.decode("");

    public PkcsPadding() {
        padByte = (byte) 0x00;
    }

    @Override
    public byte[] unpad(final byte[] data, final int pSize) {
        // The last byte holds the number of padding bytes
        boolean padded = true;
        int padding = data[data.length - 1] & 0xFF;
        // The length byte must be smaller than the block size, and every byte before it in the
        // padding must be zero; otherwise the input is returned unchanged.
        if(padding < pSize) {
            for(int ix = 2; ix < padding + 1 && padded; ++ix) { padded = data[data.length - ix] == 0; }
        } else {
            padded = false;
        }

        if(padded) {
            int size = data.length - padding;
            byte[] dst = new byte[size];
            System.arraycopy(data, 0, dst, 0, size);
            return dst;
        }

        return data;
    }

    @Override
    public byte[] pad(final byte[] data, final int pSize) {
        // Example: 13 bytes with block size 8 give remainder 5, so dst has 16 bytes, bytes 13 and
        // 14 are zero and byte 15 holds 3. An input that is already an exact multiple is returned
        // as is.
        int padding = data.length % pSize;
        if(padding != 0) {
            byte[] dst = new byte[data.length + pSize - padding];
            System.arraycopy(data, 0, dst, 0, data.length);

            for(int ix = 0; ix < dst.length - data.length - 1; ++ix) {
                dst[ix + data.length] = padByte;
            }

            // The last byte stores the padding length
            dst[dst.length - 1] = (byte) (dst.length - data.length);

            return dst;
        }

        return data;
    }

    public String getName() {
        return name;
    }
}
