/*
 * Lists the SASL mechanism choices, each carrying the string Jackson writes for it.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum SaslMechanismType {
    NONE("NONE"),

    AWS_MSK_IAM("AWS_MSK_IAM"),

    GSSAPI("GSSAPI"),

    OAUTHBEARER("OAUTHBEARER"),

    OAUTHBEARER_TOKEN("OAUTHBEARER_TOKEN"),

    PLAIN("PLAIN"),

    SCRAM_SHA_256("SCRAM-SHA-256"),

    SCRAM_SHA_512("SCRAM-SHA-512"),

    DELEGATE_TO_BROKER("DELEGATE_TO_BROKER");

    /**
     * Serialized in place of the constant name, so SCRAM_SHA_256 appears as SCRAM-SHA-256; every
     * other value equals its name.
     */
    @JsonValue
    private final String value;
}
