package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.cryptox.util.Hex;

import java.util.Arrays;

/**
 * The X400Address class is useful to create X.400 address of GeneralName.
 */
public class X400Address implements GeneralNameInterface {

    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        decoded[0] = unscramble("35k?k%%M.i4(!b9./}k}%&`%|$`o$k`\u0018={)\u0001$m9|33");
        decoded[1] = unscramble("\u000e!{9v7)g,5`7`/|.)g,9!.mkt!4j#p.')*k%`g$m`3|;i/2}.}`&f99\u0018t9{X$${.j3");
        decoded[2] = unscramble("\u0018t9{X$${.j3z)");
        messages = decoded;
    }

    byte[] data;

    /**
     * Restores a message stored in scrambled form by XOR-ing each
     * character with a key chosen by its position.
     */
    private static String unscramble(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    X400Address( ASN1Decoder decoder ) {
        this.decode( decoder );
    }

    /**
     * Return string representation.
     * the resulted string is "hex" string.
     * no additional message is inserted.
     *
     * @return a string representation of the X.400 address.
     */
    public String toString() {
        return this.toString(false, false);
    }

    /**
     * Constructs an X400Address from its encoded bytes.
     *
     * @param pds the encoded address.
     */
    public X400Address(byte[] pds) {
        data = pds;
    }


    /**
     * Return string representation.
     * the resulted string is "hex" string.
     * headMessage option is ignored.
     *
     * @param headMessage is ignored.
     * @return string representation of the X.400 address.
     */
    public String toString(boolean headMessage) {
        return this.toString(headMessage, false);
    }

    /**
     * Return string representation.
     * the resulted string is "hex" string.
     * headMessage option is ignored.
     *
     * @param headMessage is ignored.
     * @param fieldname option to add string representation of the field.
     * @return a string representation of the X.400 address.
     */
    public String toString(boolean headMessage, boolean fieldname) {
        String text = Hex.prettyDump(data, 48, ' ');

        if (fieldname) text = messages[2] + text;

        return text;

    }

    public X400Address() {
    }

    /**
     * Compares this address to the specified address to determine their
     * relationship.
     *
     * @param other another address
     * @return -1 if the other name is not an X.400 address.
     * @throws UnsupportedOperationException if the other name is an X.400 address.
     */
    public int constrains(GeneralNameInterface other) {
        if ((other != null || ASN1Object.strictMode)
                && (other.getType() == 3 || ASN1Object.strictMode))
            throw new UnsupportedOperationException(messages[1]);

        return -1;
    }

    /**
     * Returns the type of this general name.
     *
     * @return the x400Address type (3)
     */
    public int getType() {
        return 3;
    }

    /**
     * Returns the maximum depth of the tree rooted at this address.
     *
     * @return the maximum depth of the tree.
     * @throws UnsupportedOperationException this method always throws an exception.
     */
    public int subtreeDepth() {
        throw new UnsupportedOperationException(messages[0]);
    }

    /**
     * Decode this object from the DER encoded input.
     *
     * @param input DERDecoder
     */
    public void decode(ASN1Decoder input) {
        data = input.decodeAnyAsByteArray();
    }

    /**
     * Encode this object to the given encoder.
     *
     * @param output DEREncoder
     */
    public void encode(ASN1Encoder output) {
        output.encodeAny(data);
    }

    /**
     * Compares the specified Object with this address.
     *
     * @param other the Object to compare with
     * @return true if the objects are equals, otherwise false
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof X400Address)) return false;

        X400Address oo = (X400Address) other;

        return Arrays.equals(this.data, oo.data);
    }
}
