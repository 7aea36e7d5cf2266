/*
 * Lists the protocol options, each telling through isSsl() and isSasl() whether it uses SSL and
 * whether it uses SASL.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SecurityProtocol {
    PLAINTEXT(false, false),

    SASL_PLAINTEXT(false, true),

    SASL_SSL(true, true),

    SSL(true, false);

    private final boolean ssl;

    private final boolean sasl;
}
