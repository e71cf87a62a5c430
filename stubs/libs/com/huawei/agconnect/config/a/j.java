// Stand-in for the stream helper of Huawei's agconnect core library, which no registry serves:
// only the member that f calls, reading a whole stream as text.
package com.huawei.agconnect.config.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class j {
    public static String a(InputStream inputStream, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charsetName);
    }
}
