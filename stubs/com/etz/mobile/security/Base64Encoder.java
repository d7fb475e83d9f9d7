// Stand-in for the security library's Base64 encoder, which no registry serves: hands on to java.util.Base64.
package com.etz.mobile.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Encoder {

    public static String encode(String data) {
        return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }
}
