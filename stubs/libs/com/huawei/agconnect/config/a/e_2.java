// Stand-in for the byte encoding helper of Huawei's agconnect core library, which no registry
// serves: only the member that h calls, turning a digest into lower-case hex.
package com.huawei.agconnect.config.a;

public class e_2 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String a(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
