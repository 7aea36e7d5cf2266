/*
 * Shared settings for the native Kafka endpoint connector, one security setting and a backend
 * metadata max age, with Lombok generating the builder, accessors and both constructors.
 */
package com.mineza.connector.nativekafka.endpoint.configuration;

import com.mineza.connector.nativekafka.endpoint.configuration.security.Security;

import io.gravitee.gateway.reactive.api.connector.endpoint.EndpointConnectorSharedConfiguration;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NativeKafkaEndpointConnectorSharedConfiguration implements EndpointConnectorSharedConfiguration {

    private Security security;
    /**
     * Boxed Integer, so it stays null when unset.
     */
    private Integer backendMetadataMaxAge;
}
