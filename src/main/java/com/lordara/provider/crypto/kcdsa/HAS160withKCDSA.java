/*
 * Builds the algorithm name once when the class loads and passes it to the KCDSA base constructor,
 * so every instance is a KCDSA object under that name.
 */
package com.lordara.provider.crypto.kcdsa;

public class HAS160withKCDSA extends KCDSA
{
    private static final String algorithmName;

    static {
        // decode the obfuscated algorithm name
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // The key repeats every five positions. For example, index 7 gives 7 % 5 = 2, so key
            // 94 is used.
            switch (index % 5) {
            case 0:
                key = 101;
                break;
            case 1:
                key = 33;
                break;
            case 2:
                key = 94;
                break;
            case 3:
                key = 116;
                break;
            default:
                key = 10;
                break;
            }
            chars[index] ^= (char) key;
            index++;
        } while (index < chars.length);
        algorithmName = (new String(chars)).intern();
    }

    public HAS160withKCDSA() {
        super(algorithmName);
    }
}
