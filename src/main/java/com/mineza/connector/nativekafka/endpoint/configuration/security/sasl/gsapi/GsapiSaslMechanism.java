/*
 * Holds the settings for the GSSAPI type, a single JAAS configuration string read from
 * "saslJaasConfig"; equality includes the inherited type.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GsapiSaslMechanism extends SaslMechanism {

    private String saslJaasConfig;

    public GsapiSaslMechanism() {
        super(SaslMechanismType.GSSAPI);
    }
}
