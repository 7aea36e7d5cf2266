/*
 * Holds a ready-made token for the OAUTHBEARER_TOKEN type, plus SASL extensions as string pairs.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OauthbearerTokenSaslMechanism extends SaslMechanism {

    private String token;

    /**
     * Read from a JSON object; the configuration test expects {"ext":"v"} to come back as
     * Map.of("ext", "v").
     */
    private Map<String, String> saslExtensions;

    public OauthbearerTokenSaslMechanism() {
        super(SaslMechanismType.OAUTHBEARER_TOKEN);
    }
}
