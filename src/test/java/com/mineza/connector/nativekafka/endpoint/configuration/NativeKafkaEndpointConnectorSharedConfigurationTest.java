/*
 * Checks the JSON mapping of the shared configuration: each SASL mechanism type is read into its
 * own subclass with its fields filled, and writing the result back yields the same JSON tree. It
 * also checks that Security defaults its protocol to PLAINTEXT however it is built.
 */
package com.mineza.connector.nativekafka.endpoint.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mineza.connector.nativekafka.endpoint.configuration.security.Security;
import com.mineza.connector.nativekafka.endpoint.configuration.security.SecurityProtocol;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.delegate.DelegateToBrokerMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.none.NoneSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism;

import io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore;
import io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class NativeKafkaEndpointConnectorSharedConfigurationTest {

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * A pipe separates the two columns because the JSON itself holds commas; the single quotes
     * become double quotes when the document is built.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "{'type':'NONE'}|NoneSaslMechanism",
        "{'type':'AWS_MSK_IAM','saslJaasConfig':'aws-jaas'}|AwsMskIamSaslMechanism",
        "{'type':'GSSAPI','saslJaasConfig':'krb-jaas'}|GsapiSaslMechanism",
        "{'type':'OAUTHBEARER','tokenUrl':'http://idp/token','clientId':'id','clientSecret':'secret','scopes':'s1 s2','saslExtensions':{'ext':'v'}}|OauthbearerSaslMechanism",
        "{'type':'OAUTHBEARER_TOKEN','token':'tok','saslExtensions':{'ext':'v'}}|OauthbearerTokenSaslMechanism",
        "{'type':'PLAIN','username':'alice','password':'pw'}|PlainSaslMechanism",
        "{'type':'SCRAM-SHA-256','username':'bob','password':'pw256'}|ScramSha256SaslMechanism",
        "{'type':'SCRAM-SHA-512','username':'carol','password':'pw512'}|ScramSha512SaslMechanism",
        "{'type':'DELEGATE_TO_BROKER'}|DelegateToBrokerMechanism",
    })
    void readsEachMechanismIntoItsClassAndWritesItBack(String mechanismJson, String className) throws Exception {
        // Lists every property the writer emits, including explicit nulls for content and alias,
        // because the final tree comparison fails on any field that is present on one side only.
        String json = ("{'security':{'protocol':'SASL_SSL','sasl':{'mechanism':" + mechanismJson + "},"
            + "'ssl':{'trustAll':false,'hostnameVerifier':true,"
            + "'trustStore':{'type':'JKS','path':'/trust.jks','content':null,'password':'tpw','alias':null},"
            + "'keyStore':{'type':'PKCS12','path':'/key.p12','content':null,'password':'kpw','alias':'me','keyPassword':'kp'}}},"
            + "'backendMetadataMaxAge':30000}").replace('\'', '"');

        NativeKafkaEndpointConnectorSharedConfiguration configuration = objectMapper.readValue(json, NativeKafkaEndpointConnectorSharedConfiguration.class);

        Security security = configuration.getSecurity();
        assertEquals(SecurityProtocol.SASL_SSL, security.getProtocol());
        SaslMechanism mechanism = security.getSasl().getMechanism();
        // Compares simple names, so the second CSV column must name the class that Jackson chose
        // for the type.
        assertEquals(className, mechanism.getClass().getSimpleName());
        // The type-pattern switch checks each subclass's own fields. The base class is not sealed,
        // so default catches any mechanism that has no case.
        switch (mechanism) {
            case AwsMskIamSaslMechanism aws -> assertEquals("aws-jaas", aws.getSaslJaasConfig());
            case GsapiSaslMechanism gsapi -> assertEquals("krb-jaas", gsapi.getSaslJaasConfig());
            case OauthbearerSaslMechanism oauth -> {
                assertEquals("http://idp/token", oauth.getTokenUrl());
                assertEquals("id", oauth.getClientId());
                assertEquals("secret", oauth.getClientSecret());
                assertEquals("s1 s2", oauth.getScopes());
                assertEquals(Map.of("ext", "v"), oauth.getSaslExtensions());
            }
            case OauthbearerTokenSaslMechanism token -> {
                assertEquals("tok", token.getToken());
                assertEquals(Map.of("ext", "v"), token.getSaslExtensions());
            }
            case PlainSaslMechanism plain -> assertEquals("alice:pw", plain.getUsername() + ":" + plain.getPassword());
            case ScramSha256SaslMechanism scram -> assertEquals("bob:pw256", scram.getUsername() + ":" + scram.getPassword());
            case ScramSha512SaslMechanism scram -> assertEquals("carol:pw512", scram.getUsername() + ":" + scram.getPassword());
            // NONE and DELEGATE_TO_BROKER carry no fields, so matching the class is all there is
            // to check.
            case NoneSaslMechanism none -> { }
            case DelegateToBrokerMechanism delegate -> { }
            default -> throw new AssertionError(mechanism);
        }
        assertEquals("/trust.jks", assertInstanceOf(JKSTrustStore.class, security.getSsl().getTrustStore()).getPath());
        assertEquals("kp", assertInstanceOf(PKCS12KeyStore.class, security.getSsl().getKeyStore()).getKeyPassword());
        assertEquals(30000, configuration.getBackendMetadataMaxAge());

        // Writes the configuration out and parses both sides into trees, so key order does not
        // matter. Equality also proves that the type field writes the same name, such as
        // "SCRAM-SHA-256", that selected the subclass.
        JsonNode written = objectMapper.readTree(objectMapper.writeValueAsString(configuration));
        assertEquals(objectMapper.readTree(json), written);
    }

    @Test
    void protocolDefaultsToPlaintextWithTheBuilderAndTheNoArgsConstructor() {
        // The builder and the no-args constructor must each give PLAINTEXT when no protocol is
        // set, so each path is checked on its own.
        assertEquals(SecurityProtocol.PLAINTEXT, Security.builder().build().getProtocol());
        assertEquals(SecurityProtocol.PLAINTEXT, new Security().getProtocol());
    }
}
