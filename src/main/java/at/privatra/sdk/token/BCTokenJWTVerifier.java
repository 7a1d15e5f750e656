/*
 * Checks a compact JWT in order: parse it with JwtToken, require the header alg to equal the
 * configured enum name, verify the signature over header and payload with the given public key,
 * then apply the requested claim checks. Callers construct it with an algorithm and key, may call
 * requireExpiration, then call verify. Every failed check throws JwtFormatException; success
 * returns the parsed token.
 */
package at.privatra.sdk.token;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

class BCTokenJWTVerifier {

    private Algorithm algorithm;
    private PublicKey publicKey;
    /**
     * Keys choose which claim checks verify runs. The value matters only for "iss", where it is
     * the expected issuer; the value for "exp" is ignored.
     */
    private HashMap<String, Object> claims;

    /**
     * Both arguments are checked here, so verify never runs with a null algorithm or key.
     */
    protected BCTokenJWTVerifier(Algorithm algorithm, PublicKey publicKey) throws JwtFormatException {
        if (algorithm == null) {
            throw new JwtFormatException("Algorithm not set.");
        }
        if (publicKey == null) {
            throw new JwtFormatException("Public key not set.");
        }
        claims = new HashMap<>();
        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    /**
     * Returns this for chaining. Calling it twice has no extra effect because the claim is a map
     * key.
     */
    protected BCTokenJWTVerifier requireExpiration() {
        claims.put("exp", null);
        return this;
    }

    protected JwtToken verify(String jwt) throws JwtFormatException {
        JwtToken token = new JwtToken(jwt);
        String alg = token.getHeader().getAlgorithm();

        // Compares the enum name with the header value exactly and case-sensitively: "RS256"
        // passes, "rs256" fails.
        int neq = algorithm.name().compareTo(alg);
        if (neq != 0) {
            throw new JwtFormatException("The algorithm doesn't match the defined one.");
        }
        // The signature is checked before any claim, so claim values are read only from a payload
        // that verified.
        verifySignature(jwt);
        boolean claimsOk = true;
        Map<String, Object> payload = token.getPayload().getClaims();
        if (!claims.isEmpty()) {
            for (Map.Entry<String, Object> claim : claims.entrySet()) {
                switch (claim.getKey()) {
                    case "exp":
                        // fails if exp < now
                        claimsOk = ((Integer) payload.get("exp")) >= System.currentTimeMillis() / 1000;
                        break;
                    case "iss":
                        // fails if claim.getValue() != payload.get("iss")
                        claimsOk = (((String) payload.get("iss")).compareTo((String) claim.getValue())) == 0;
                        break;
                }
                // claimsOk is overwritten on each pass, so the loop must stop at the first failure
                // or a later passing check would hide it.
                if (!claimsOk) {
                    break;
                }
            }
        }
        if (!claimsOk) {
            throw new JwtFormatException("The claim values doesn't match the defined ones.");
        }
        return token;
    }

    private void verifySignature(String jwt) throws JwtFormatException {
        // The signature is the text after the last dot and the signed data is everything before
        // it; for "a.b.c", lastDot is 3, the signed data is "a.b" and the signature is "c". A
        // missing dot or a leading dot is rejected.
        int lastDot = jwt.lastIndexOf('.');
        if (lastDot <= 0) {
            throw new JwtFormatException("The signature is missing.");
        }
        boolean valid;
        try {
            // JWT signatures use unpadded base64url; malformed text raises
            // IllegalArgumentException, which is caught below.
            byte[] signature = Base64.decode(jwt.substring(lastDot + 1),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Signature verifier = Signature.getInstance(algorithm.getAlgorithm());
            verifier.initVerify(publicKey);
            verifier.update(jwt.substring(0, lastDot).getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(signature);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Decode errors and crypto errors share one message, and the cause is not attached.
            throw new JwtFormatException("Failed to verify the signature.");
        }
        if (!valid) {
            throw new JwtFormatException("The signature doesn't match.");
        }
    }

    /**
     * Each constant's name must match the JWT alg header, and its value is the JCA Signature
     * algorithm used to verify.
     */
    protected enum Algorithm {
        RS256("SHA256withRSA");

        private String algorithm;

        Algorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        public String getAlgorithm() {
            return algorithm;
        }
    }
}
