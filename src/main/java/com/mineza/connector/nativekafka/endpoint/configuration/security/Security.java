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
     * Only the no-args constructor applies this PLAINTEXT default; a builder-built Security leaves
     * protocol null unless it is set.
     */
    private SecurityProtocol protocol = SecurityProtocol.PLAINTEXT;

    private Sasl sasl;

    private SslOptions ssl;

    @Data
    @NoArgsConstructor
    public static class Sasl {
        private SaslMechanism mechanism;
    }
}
