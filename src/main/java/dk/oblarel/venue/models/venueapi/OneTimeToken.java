/*
 * Holds a single token string, exposed as getOneTimeToken and setOneTimeToken.
 */
package dk.oblarel.venue.models.venueapi;

public class OneTimeToken {
    private String token;

    public String getOneTimeToken() { return token; }

    public void setOneTimeToken(String oneTimeToken) {
        this.token = oneTimeToken;
    }
}
