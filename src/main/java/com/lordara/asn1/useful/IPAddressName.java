/*
 * Stores an iPAddress as raw octets, either a single address or an address followed by its mask,
 * and converts between that form, text and an OCTET STRING. The string constructor parses IPv4
 * dotted quads itself and IPv6 literals through InetAddress, turning a prefix length into mask
 * octets. constrains then tests address-in-network and network-in-network by masked comparison,
 * and toString renders each half back through InetAddress.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * The iPAddress form of GeneralName, an OCTET STRING of 4 or 16 octets, or of
 * 8 or 32 octets (address and mask) as a name constraint.
 * A null address stands for every address.
 */
public class IPAddressName implements GeneralNameInterface {

    byte[] address;

    public IPAddressName(byte[] address) {
        this.address = address;
    }

    /**
     * @param text an IPv4 or IPv6 address, optionally followed by "/mask"
     * or "/prefix-length"; null for every address
     */
    public IPAddressName(String text) {
        if (text == null)
            return;
        int slash = text.indexOf('/');
        byte[] addr = parse(slash < 0 ? text : text.substring(0, slash));
        if (slash < 0) {
            address = addr;
            return;
        }
        String m = text.substring(slash + 1);
        byte[] mask;
        // A suffix without '.' or ':' is a prefix length. For example, 20 bits on IPv4 sets the
        // first 20 bits, giving mask octets FF FF F0 00.
        if (m.indexOf('.') < 0 && m.indexOf(':') < 0) {
            int bits = Integer.parseInt(m);
            if (bits < 0 || bits > addr.length * 8)
                throw new IllegalArgumentException("bad prefix length: " + text);
            mask = new byte[addr.length];
            for (int i = 0; i < bits; i++)
                mask[i / 8] |= 0x80 >> (i % 8);
        } else {
            mask = parse(m);
        }
        // An IPv6 address with a dotted mask, or an IPv4 address with a colon mask, has halves of
        // different length and is rejected here.
        if (mask.length != addr.length)
            throw new IllegalArgumentException("mask does not fit the address: " + text);
        address = new byte[addr.length * 2];
        System.arraycopy(addr, 0, address, 0, addr.length);
        System.arraycopy(mask, 0, address, addr.length, mask.length);
    }

    IPAddressName(ASN1Decoder decoder) {
        decode(decoder);
    }

    private static byte[] parse(String text) {
        if (text.indexOf(':') >= 0) {
            try {
                return InetAddress.getByName(text).getAddress(); // IPv6 literal, no lookup
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException("bad IPv6 address: " + text);
            }
        }
        // The -1 limit keeps trailing empty fields, so "1.2.3.4." splits into five parts and is
        // rejected rather than read as 1.2.3.4.
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4)
            throw new IllegalArgumentException("bad IPv4 address: " + text);
        byte[] addr = new byte[4];
        for (int i = 0; i < 4; i++) {
            int v = Integer.parseInt(parts[i]);
            if (v < 0 || v > 255)
                throw new IllegalArgumentException("bad IPv4 address: " + text);
            addr[i] = (byte) v;
        }
        return addr;
    }

    public int getType() {
        return 7;
    }

    private static boolean isNetwork(byte[] a) {
        return a.length == 8 || a.length == 32;
    }

    /** true if address (or network) a lies within network n */
    private static boolean within(byte[] a, byte[] n) {
        int len = n.length / 2;
        if (a.length != len && a.length != n.length)
            return false;
        for (int i = 0; i < len; i++) {
            int mask = n[len + i];
            if ((a[i] & mask) != (n[i] & mask))
                return false;
            if (a.length == n.length && (a[len + i] & mask) != mask)
                return false;
        }
        return true;
    }

    public int constrains(GeneralNameInterface other) {
        if (other == null || other.getType() != 7)
            return -1;
        byte[] b = ((IPAddressName) other).address;
        // A null address means every address, so two nulls are equal, and a null on either side
        // makes the other name the inner one.
        if (Arrays.equals(address, b))
            return 0;
        if (b == null)
            return 1;
        if (address == null)
            return 2;
        // A plain address can contain nothing, so two distinct single addresses fall through to 3.
        if (isNetwork(b) && within(address, b))
            return 1;
        if (isNetwork(address) && within(b, address))
            return 2;
        return 3;
    }

    public int subtreeDepth() {
        throw new UnsupportedOperationException("subtree depth is not defined for IP addresses");
    }

    private static String text(byte[] a, int off, int len) {
        try {
            // Each half must be 4 or 16 octets for InetAddress; any other length prints the whole
            // array as hex after '#'.
            return InetAddress.getByAddress(Arrays.copyOfRange(a, off, off + len)).getHostAddress();
        } catch (UnknownHostException e) {
            return "#" + org.bouncycastle.util.encoders.Hex.toHexString(a);
        }
    }

    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean canonical) {
        return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean prefix) {
        String s;
        if (address == null)
            s = "";
        else if (isNetwork(address))
            s = text(address, 0, address.length / 2) + "/" + text(address, address.length / 2, address.length / 2);
        else
            s = text(address, 0, address.length);
        return (prefix ? "IP:" : "") + s;
    }

    public boolean equals(Object obj) {
        return obj instanceof IPAddressName && Arrays.equals(address, ((IPAddressName) obj).address);
    }

    public int hashCode() {
        return Arrays.hashCode(address);
    }

    public void encode(ASN1Encoder encoder) {
        encoder.encodeOctetString(address);
    }

    public void decode(ASN1Decoder decoder) {
        address = decoder.decodeOctetString();
    }
}
