/*
 * Checks how the evaluator turns a parsed configuration into an evaluated copy. Each test parses a
 * SASL_SSL configuration whose strings hold templates, then calls evalNow or eval on either an
 * execution context or a deployment context. On an execution context the assertions expect
 * templates resolved from context attributes, overrides taken from attributes under PREFIX, the
 * copy cached per evaluator, and failures turned into a 500 interruption. On a deployment context
 * they expect templates resolved from variable providers, no overrides, no cache, and the bare
 * expression error.
 */
package com.mineza.connector.nativekafka.endpoint.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mineza.connector.nativekafka.endpoint.configuration.security.SecurityProtocol;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism;
import com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism;

import io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore;
import io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore;
import io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore;
import io.gravitee.el.exceptions.ExpressionEvaluationException;
import io.gravitee.gateway.reactive.api.ExecutionFailure;
import io.gravitee.gateway.reactive.core.context.DefaultDeploymentContext;
import io.gravitee.gateway.reactive.core.context.DefaultExecutionContext;
import io.gravitee.gateway.reactive.core.context.interruption.InterruptionFailureException;
import io.gravitee.reporter.api.v4.metric.Metrics;

import java.util.List;

import org.junit.jupiter.api.Test;

class NativeKafkaEndpointConnectorSharedConfigurationEvaluatorTest {

    /**
     * An attribute named by this prefix plus a dotted field path, such as PREFIX +
     * "security.protocol", replaces that field in the request-time copy.
     */
    private static final String PREFIX = "gravitee.attributes.endpoint.nativekafka.";

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Builds a SASL_SSL configuration with a templated PEM trust-store path. The three arguments
     * are pasted into the JSON unescaped, so they must not contain double quotes, which is why the
     * templates use single quotes.
     */
    private NativeKafkaEndpointConnectorSharedConfiguration configuration(String mechanismType, String username, String password) throws Exception {
        String json = """
            {"security": {"protocol": "SASL_SSL",
              "sasl": {"mechanism": {"type": "%s", "username": "%s", "password": "%s"}},
              "ssl": {"trustStore": {"type": "PEM", "path": "{#context.attributes['dir']}/ca.pem"}}}}
            """.formatted(mechanismType, username, password);
        return objectMapper.readValue(json, NativeKafkaEndpointConnectorSharedConfiguration.class);
    }

    /**
     * Builds a request-time context with no request or response. The attributes user=alice and
     * dir=/certs feed the templates, so the trust-store path resolves to "/certs/ca.pem".
     */
    private DefaultExecutionContext executionContext() {
        DefaultExecutionContext ctx = new DefaultExecutionContext(null, null);
        ctx.setAttribute("user", "alice");
        ctx.setAttribute("dir", "/certs");
        ctx.metrics(new Metrics());
        return ctx;
    }

    @Test
    void requestTimeEvaluatesTemplatesAppliesOverridesAndCachesTheCopy() throws Exception {
        // Worked case: the username template gives "alice", and the password template would give
        // "alice-pw", but the override attribute below wins, so the password ends up
        // "override-pw".
        NativeKafkaEndpointConnectorSharedConfiguration configuration = configuration("PLAIN", "{#context.attributes['user']}", "{#context.attributes['user']}-pw");
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration);
        DefaultExecutionContext ctx = executionContext();
        // Overrides are not limited to strings: "SSL" becomes the SecurityProtocol value, and
        // Boolean.TRUE sets trustAll.
        ctx.setAttribute(PREFIX + "security.protocol", "SSL");
        ctx.setAttribute(PREFIX + "security.ssl.trustAll", Boolean.TRUE);
        ctx.setAttribute(PREFIX + "security.sasl.mechanism.password", "override-pw");

        NativeKafkaEndpointConnectorSharedConfiguration evaluated = evaluator.evalNow(ctx);

        PlainSaslMechanism mechanism = assertInstanceOf(PlainSaslMechanism.class, evaluated.getSecurity().getSasl().getMechanism());
        assertEquals("alice", mechanism.getUsername());
        assertEquals("override-pw", mechanism.getPassword());
        assertEquals(SecurityProtocol.SSL, evaluated.getSecurity().getProtocol());
        assertTrue(evaluated.getSecurity().getSsl().isTrustAll());
        assertEquals("/certs/ca.pem", ((PEMTrustStore) evaluated.getSecurity().getSsl().getTrustStore()).getPath());
        // The reactive eval on the same context must hand back the very copy that evalNow made,
        // which shows the copy is cached.
        assertSame(evaluated, evaluator.eval(ctx).blockingGet());

        // The source still holds the raw templates and SASL_SSL, so evaluation and overrides act
        // on a copy rather than on the configuration passed in.
        PlainSaslMechanism source = (PlainSaslMechanism) configuration.getSecurity().getSasl().getMechanism();
        assertEquals("{#context.attributes['user']}", source.getUsername());
        assertEquals(SecurityProtocol.SASL_SSL, configuration.getSecurity().getProtocol());
        assertEquals("{#context.attributes['dir']}/ca.pem", ((PEMTrustStore) configuration.getSecurity().getSsl().getTrustStore()).getPath());
    }

    @Test
    void cacheIsKeptPerEvaluatorInstance() throws Exception {
        NativeKafkaEndpointConnectorSharedConfiguration configuration = configuration("PLAIN", "{#context.attributes['user']}", "pw");
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator first = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration);
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator second = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration);
        DefaultExecutionContext ctx = executionContext();

        // Evaluates first with user=alice and caches that copy; the switch to bob then shows which
        // calls reuse a cached copy.
        NativeKafkaEndpointConnectorSharedConfiguration fromFirst = first.evalNow(ctx);
        ctx.setAttribute("user", "bob");

        // A second evaluator over the same configuration and context gets no hit from the first
        // one's entry and evaluates afresh to "bob", while the first still returns its cached
        // "alice" copy.
        assertEquals("bob", ((PlainSaslMechanism) second.evalNow(ctx).getSecurity().getSasl().getMechanism()).getUsername());
        assertSame(fromFirst, first.evalNow(ctx));
        assertEquals("alice", ((PlainSaslMechanism) fromFirst.getSecurity().getSasl().getMechanism()).getUsername());
    }

    @Test
    void eachFieldIsEvaluatedUnderItsOwnSecretAccessControlWhichIsClearedAfterwards() throws Exception {
        // Resolves to "kind:name" of the access-control variable. The expected strings show it is
        // set anew for each field: GENERIC for the username and PASSWORD for passwords, with the
        // field's dotted path as the name.
        String accessControl = "{#secret_field_access_control_var.kind + ':' + #secret_field_access_control_var.name}";
        NativeKafkaEndpointConnectorSharedConfiguration configuration = configuration("PLAIN", accessControl, accessControl);
        // Adds a nested field to show that the name carries the full path,
        // "security.ssl.keyStore.keyPassword".
        configuration.getSecurity().getSsl().setKeyStore(PKCS12KeyStore.builder().path("/certs/key.p12").keyPassword(accessControl).build());
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration);
        DefaultExecutionContext ctx = executionContext();

        NativeKafkaEndpointConnectorSharedConfiguration evaluated = evaluator.evalNow(ctx);

        PlainSaslMechanism mechanism = (PlainSaslMechanism) evaluated.getSecurity().getSasl().getMechanism();
        assertEquals("GENERIC:security.sasl.mechanism.username", mechanism.getUsername());
        assertEquals("PASSWORD:security.sasl.mechanism.password", mechanism.getPassword());
        assertEquals("PASSWORD:security.ssl.keyStore.keyPassword", ((PKCS12KeyStore) evaluated.getSecurity().getSsl().getKeyStore()).getKeyPassword());
        // After evaluation the variable must be gone from the template context, so it cannot reach
        // later expressions.
        assertNull(ctx.getTemplateEngine().getTemplateContext().lookupVariable("secret_field_access_control_var"));
    }

    @Test
    void requestTimeFailureOnAnHttpExecutionInterruptsWith500() throws Exception {
        // Reading name on an undefined variable makes the username template fail with an
        // expression error.
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration("PLAIN", "{#missing.name}", "pw"));
        DefaultExecutionContext ctx = executionContext();

        // On an execution context the error does not come back as it is: it is wrapped in an
        // interruption carrying a 500 failure, with the original error as the cause.
        InterruptionFailureException error = assertThrows(InterruptionFailureException.class, () -> evaluator.evalNow(ctx));

        ExecutionFailure failure = error.getExecutionFailure();
        assertEquals(500, failure.statusCode());
        assertEquals("Invalid configuration", failure.message());
        assertEquals("FAILURE_CONFIGURATION_INVALID", failure.key());
        assertInstanceOf(ExpressionEvaluationException.class, failure.cause());
        // Scans the internal attributes to show that a failed evaluation leaves no configuration
        // copy behind.
        assertTrue(ctx.getInternalAttributes().values().stream().noneMatch(NativeKafkaEndpointConnectorSharedConfiguration.class::isInstance));
    }

    @Test
    void deploymentTimeEvaluatesTemplatesWithoutOverridesOrCache() throws Exception {
        // Deployment case: the templates read the deployer variable from a provider, giving
        // username "dave", password "dave-pw" and path "dave.pem".
        NativeKafkaEndpointConnectorSharedConfiguration configuration = configuration("PLAIN", "{#deployer}", "{#deployer}-pw");
        ((PEMTrustStore) configuration.getSecurity().getSsl().getTrustStore()).setPath("{#deployer}.pem");
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration);
        DefaultDeploymentContext ctx = new DefaultDeploymentContext().templateVariableProviders(List.of(templateContext -> templateContext.setVariable("deployer", "dave")));

        NativeKafkaEndpointConnectorSharedConfiguration evaluated = evaluator.evalNow(ctx);

        PlainSaslMechanism mechanism = (PlainSaslMechanism) evaluated.getSecurity().getSasl().getMechanism();
        assertEquals("dave", mechanism.getUsername());
        assertEquals("dave-pw", mechanism.getPassword());
        assertEquals("dave.pem", ((PEMTrustStore) evaluated.getSecurity().getSsl().getTrustStore()).getPath());
        // The protocol keeps its JSON value because nothing is overridden at deployment time.
        assertEquals(SecurityProtocol.SASL_SSL, evaluated.getSecurity().getProtocol());
        // Two calls give different copies, so deployment-time results are not cached.
        assertNotSame(evaluated, evaluator.evalNow(ctx));
    }

    @Test
    void deploymentTimeFailureComesBackAsItIs() throws Exception {
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration("PLAIN", "{#missing.name}", "pw"));

        // With no variables set, the reactive result fails with the bare
        // ExpressionEvaluationException rather than an interruption, unlike the request-time case.
        evaluator.eval(new DefaultDeploymentContext()).test().assertError(ExpressionEvaluationException.class);
    }

    @Test
    void typeAttributesSwitchTheMechanismAndTheTrustStoreOfTheCopy() throws Exception {
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration("SCRAM-SHA-256", "bob", "pw"));
        DefaultExecutionContext ctx = executionContext();
        // The type override uses the enum constant spelling "SCRAM_SHA_512", not the JSON name.
        // The copy becomes a ScramSha512SaslMechanism and still takes the username override
        // "carol".
        ctx.setAttribute(PREFIX + "security.sasl.mechanism.type", "SCRAM_SHA_512");
        ctx.setAttribute(PREFIX + "security.sasl.mechanism.username", "carol");
        // After the switch to JKS the trust-store path can still be overridden, and the override
        // value is itself a template, giving "/certs/alice.jks".
        ctx.setAttribute(PREFIX + "security.ssl.trustStore.type", "JKS");
        ctx.setAttribute(PREFIX + "security.ssl.trustStore.path", "/certs/{#context.attributes['user']}.jks");

        NativeKafkaEndpointConnectorSharedConfiguration evaluated = evaluator.evalNow(ctx);

        assertEquals("carol", assertInstanceOf(ScramSha512SaslMechanism.class, evaluated.getSecurity().getSasl().getMechanism()).getUsername());
        assertEquals("/certs/alice.jks", assertInstanceOf(JKSTrustStore.class, evaluated.getSecurity().getSsl().getTrustStore()).getPath());

        // A fresh context without overrides gets no cached copy and sees the original
        // SCRAM-SHA-256 mechanism, "bob" and the PEM path, so the switch changed only the earlier
        // copy.
        NativeKafkaEndpointConnectorSharedConfiguration next = evaluator.evalNow(executionContext());
        assertEquals("bob", assertInstanceOf(ScramSha256SaslMechanism.class, next.getSecurity().getSasl().getMechanism()).getUsername());
        assertEquals("/certs/ca.pem", assertInstanceOf(PEMTrustStore.class, next.getSecurity().getSsl().getTrustStore()).getPath());
    }
}
