/*
 * Splits a compact JWT into its three dot-separated parts, then Base64url-decodes the first two as
 * UTF-8 JSON and builds a JwtHeader and a JwtPayload from them. Parsing runs in the constructor,
 * so every instance that is returned has both set.
 */
package at.privatra.sdk.token;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

class JwtToken {

    //properties
    private JwtHeader header;
    private JwtPayload payload;

    protected JwtToken(String token) throws JwtFormatException {
        parse(token);
    }

    private void parse(String token) throws JwtFormatException {
        // split takes a regex, hence the escaped dot, and it drops trailing empty strings: "a.b."
        // yields two parts and fails the count check.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new JwtFormatException("Invalid number of token parts.");
        }

        //process header
        try {
            // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'. Malformed Base64
            // makes Android's decoder throw IllegalArgumentException, which is not caught here.
            String headerJsonDec64 = new String(
                    Base64.decode(parts[0], Base64.URL_SAFE)
                    , StandardCharsets.UTF_8
            );
            header = new JwtHeader(headerJsonDec64);

            //process payload
            String payloadJsonDec64 = new String(
                    Base64.decode(parts[1], Base64.URL_SAFE)
                    , StandardCharsets.UTF_8
            );
            payload = new JwtPayload(payloadJsonDec64);
        } catch (JSONException e) {
            throw new JwtFormatException("Failed to decode JWT header and/or payload.");
        }

        //process signature (decoded only, not verified)
        String unsignedToken = String.format("%s.%s", parts[0], parts[1]);
        byte[] unsignedTokenBytes = unsignedToken.getBytes(StandardCharsets.UTF_8);
        byte[] signatureBytes =
                Base64.decode(parts[2], Base64.URL_SAFE);
    }

    protected JwtPayload getPayload() {
        return payload;
    }

    protected JwtHeader getHeader() {
        return header;
    }
}
