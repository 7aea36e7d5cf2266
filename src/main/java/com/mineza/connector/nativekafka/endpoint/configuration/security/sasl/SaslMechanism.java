/*
 * Defines the polymorphic base for SASL mechanism settings. Jackson reads the "type" property,
 * picks the subclass registered under that name, and builds it through that subclass's no-argument
 * constructor. The constructor passes the matching SaslMechanismType up to the final type field.
 * Writing goes the other way and emits that field as "type", so a read followed by a write gives
 * back the same name.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.security.sasl;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.delegate.DelegateToBrokerMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.none.NoneSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism;

import lombok.Data;

/**
 * A SASL mechanism; its "type" property, written with SaslMechanismType's JSON value, chooses the
 * subclass when it is read back.
 */
@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
    // Each name here must equal what the subclass's type field writes, hyphens included for the
    // SCRAM entries, or the read-write round trip in the configuration test stops matching. A new
    // mechanism needs both a subclass and an entry here.
    @JsonSubTypes.Type(value = NoneSaslMechanism.class, name = "NONE"),
    @JsonSubTypes.Type(value = AwsMskIamSaslMechanism.class, name = "AWS_MSK_IAM"),
    @JsonSubTypes.Type(value = GsapiSaslMechanism.class, name = "GSSAPI"),
    @JsonSubTypes.Type(value = OauthbearerSaslMechanism.class, name = "OAUTHBEARER"),
    @JsonSubTypes.Type(value = OauthbearerTokenSaslMechanism.class, name = "OAUTHBEARER_TOKEN"),
    @JsonSubTypes.Type(value = PlainSaslMechanism.class, name = "PLAIN"),
    @JsonSubTypes.Type(value = ScramSha256SaslMechanism.class, name = "SCRAM-SHA-256"),
    @JsonSubTypes.Type(value = ScramSha512SaslMechanism.class, name = "SCRAM-SHA-512"),
    @JsonSubTypes.Type(value = DelegateToBrokerMechanism.class, name = "DELEGATE_TO_BROKER"),
})
public abstract class SaslMechanism {

    private final SaslMechanismType type;
}
