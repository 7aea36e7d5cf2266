/*
 * Holds a username and password for the PLAIN type. The evaluator test expects both to be
 * template-evaluated at request time and open to per-field attribute overrides.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PlainSaslMechanism extends SaslMechanism {

    private String username;

    private String password;

    public PlainSaslMechanism() {
        super(SaslMechanismType.PLAIN);
    }
}
