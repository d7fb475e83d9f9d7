// Stand-in for the security library's PIN encoder, which no registry serves: an HMAC-SHA256 of the PIN
// keyed with the phone number, so the same inputs give the same code and the PIN is never in clear.
package com.etz.mobile.security;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccessEncoder {

    public String getESACode(String phoneNo, String pin) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(phoneNo.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
