/*
 * Exception for characters that a string type does not allow, whose message is built from the type
 * name and the offending characters joined by two fixed texts from the messages table. A static
 * initializer fills that table by XORing each char with a key chosen by its index modulo 5.
 */
package com.lordara.asn1;

/** 
 * This exception signals characters that a string type does not allow.
 */
public class IllegalCharactersException extends ASN1Exception {
    private static final String[] messages;

    static {
        String[] strings = new String[2];
        char[] chars = "".toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 75;
            }

            chars[index] = (char)(c ^ key);
        }

        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 75;
            }

            chars[index] = (char)(c ^ key);
        }

        strings[1] = (new String(chars)).intern();
        messages = strings;
    }

    public IllegalCharactersException(String charError, String typeName) {
	// Message order is typeName, messages[1], charError, then messages[0]; a null typeName or
	// charError is concatenated as the text "null".
	super(""+typeName+messages[1]+charError+messages[0]);
    }
}
