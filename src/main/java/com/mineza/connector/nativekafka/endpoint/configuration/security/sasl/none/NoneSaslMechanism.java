/*
 * Marks the NONE type and carries no settings; instances compare equal through the base class's
 * type-only equals.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.none;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

public class NoneSaslMechanism extends SaslMechanism {

    public NoneSaslMechanism() {
        super(SaslMechanismType.NONE);
    }
}
