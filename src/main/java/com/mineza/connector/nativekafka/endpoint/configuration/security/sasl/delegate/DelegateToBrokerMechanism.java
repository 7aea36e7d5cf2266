/*
 * Carries no settings of its own, only the DELEGATE_TO_BROKER type; equals and hashCode come from
 * the base class and compare that type.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.delegate;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

public class DelegateToBrokerMechanism extends SaslMechanism {

    public DelegateToBrokerMechanism() {
        super(SaslMechanismType.DELEGATE_TO_BROKER);
    }
}
