/*
 * Holds the settings for the AWS_MSK_IAM type, whose only own value is a JAAS configuration
 * string; equality also compares the inherited type.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AwsMskIamSaslMechanism extends SaslMechanism {

    private String saslJaasConfig;

    public AwsMskIamSaslMechanism() {
        super(SaslMechanismType.AWS_MSK_IAM);
    }
}
