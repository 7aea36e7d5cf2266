/*
 * Holds a username and password for the SCRAM_SHA_256 type, whose JSON name is "SCRAM-SHA-256".
 * The evaluator test shows that a request attribute can swap it for the 512 variant.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ScramSha256SaslMechanism extends SaslMechanism {

    private String username;

    private String password;

    public ScramSha256SaslMechanism() {
        super(SaslMechanismType.SCRAM_SHA_256);
    }
}
