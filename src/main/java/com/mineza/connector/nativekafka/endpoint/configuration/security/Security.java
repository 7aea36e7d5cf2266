/*
 * Groups an endpoint's security settings: a protocol choice with optional SASL and SSL sections,
 * created through the builder, the all-args constructor or setters.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security;

import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;

import io.gravitee.definition.model.v4.ssl.SslOptions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Security {

    /**
     * Defaults to PLAINTEXT, for the builder and the no-args constructor alike.
     */
    @Builder.Default
    private SecurityProtocol protocol = SecurityProtocol.PLAINTEXT;

    /**
     * Null unless set; nothing here requires it when the protocol's sasl flag is true.
     */
    private Sasl sasl;

    private SslOptions ssl;

    @Data
    @NoArgsConstructor
    public static class Sasl {
        private SaslMechanism mechanism;
    }
}
