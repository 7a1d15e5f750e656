/*
 * Reads the server's reply to a certificate request. The superclass takes the JWT from the same
 * response, and then the body is parsed a second time for cert_uuid and the PEM certificate text.
 * If the body is null, both getters return null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

class BCTokenCertificate extends BCTokenJwt
{
    private String cert;
    private String certUuid;

    protected BCTokenCertificate (BCRestResponse i_Response) throws JSONException
    {
        // The superclass looks for the JWT in the X-JWT header first and falls back to the body's
        // jwt key.
        super(i_Response);

        if (i_Response.getResponseBody() != null)
        {
            // A body that is not a JSON object throws JSONException out of the constructor.
            JSONObject json = new JSONObject(i_Response.getResponseBody());

            if (!json.isNull("cert_uuid"))
            {
                this.certUuid = json.getString("cert_uuid");
            }

            // The host verification value is read but not kept.
            if (!json.isNull("sdk_host_verification"))
            {
                json.getString("sdk_host_verification");
            }

            if (!json.isNull("cert"))
            {
                this.cert = json.getString("cert");
            }
        }
    }

    protected String getCert () {
        return this.cert;
    }

    protected String getCertUuid () {
        return this.certUuid;
    }
}
