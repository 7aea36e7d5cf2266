/*
 * Holds client-credential settings for the OAUTHBEARER type: a token URL, a client id and secret,
 * scopes, and extra SASL extensions.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OauthbearerSaslMechanism extends SaslMechanism {

    private String tokenUrl;

    private String clientId;

    private String clientSecret;

    /**
     * Kept as one string, not a list; the configuration test reads "s1 s2" back unchanged.
     */
    private String scopes;

    private Map<String, String> saslExtensions;

    public OauthbearerSaslMechanism() {
        super(SaslMechanismType.OAUTHBEARER);
    }
}
