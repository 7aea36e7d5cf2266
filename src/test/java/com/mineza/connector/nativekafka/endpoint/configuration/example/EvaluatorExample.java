/*
 * Runs the evaluator by hand. It parses one SCRAM-SHA-512 configuration with a templated username,
 * password and trust-store path, evaluates it once on a deployment context and once on an
 * execution context, and prints each copy as JSON.
 */
package com.mineza.connector.nativekafka.endpoint.configuration.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mineza.connector.nativekafka.endpoint.configuration.NativeKafkaEndpointConnectorSharedConfiguration;
import com.mineza.connector.nativekafka.endpoint.configuration.NativeKafkaEndpointConnectorSharedConfigurationEvaluator;

import io.gravitee.el.TemplateVariableProvider;
import io.gravitee.gateway.reactive.core.context.DefaultDeploymentContext;
import io.gravitee.gateway.reactive.core.context.DefaultExecutionContext;

import java.util.List;

/**
 * Evaluates one configuration at deployment time and at request time, on the gateway's own
 * contexts, and prints both evaluated copies as JSON.
 */
public class EvaluatorExample {

    private static final String CONFIGURATION = """
        {"security": {"protocol": "SASL_SSL",
          "sasl": {"mechanism": {"type": "SCRAM-SHA-512", "username": "{#kafkaUser}", "password": "{#kafkaUser}-secret"}},
          "ssl": {"trustStore": {"type": "PEM", "path": "/etc/kafka/{#kafkaUser}.pem"}}}}
        """;

    public static void main(String[] args) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        NativeKafkaEndpointConnectorSharedConfiguration configuration = objectMapper.readValue(CONFIGURATION, NativeKafkaEndpointConnectorSharedConfiguration.class);
        NativeKafkaEndpointConnectorSharedConfigurationEvaluator evaluator = new NativeKafkaEndpointConnectorSharedConfigurationEvaluator(configuration);
        // The same kafkaUser=deployer provider feeds both contexts, so at deployment time the
        // templates give "deployer", "deployer-secret" and "/etc/kafka/deployer.pem".
        List<TemplateVariableProvider> variables = List.of(templateContext -> templateContext.setVariable("kafkaUser", "deployer"));

        DefaultDeploymentContext deploymentContext = new DefaultDeploymentContext().templateVariableProviders(variables);
        // evalNow returns the copy directly, and deployment-time copies are not cached, so each
        // call evaluates again.
        System.out.println("Deployment time: " + objectMapper.writeValueAsString(evaluator.evalNow(deploymentContext)));

        DefaultExecutionContext executionContext = new DefaultExecutionContext(null, null).templateVariableProviders(variables);
        executionContext.setAttribute("user", "alice");
        // The override value is itself a template, so the request-time username comes out "alice".
        // The password is not overridden and stays "deployer-secret".
        executionContext.setAttribute("gravitee.attributes.endpoint.nativekafka.security.sasl.mechanism.username", "{#context.attributes['user']}");
        // These overrides apply only to the request-time copy: its protocol becomes SSL and
        // trustAll becomes true, while the deployment output keeps SASL_SSL.
        executionContext.setAttribute("gravitee.attributes.endpoint.nativekafka.security.protocol", "SSL");
        executionContext.setAttribute("gravitee.attributes.endpoint.nativekafka.security.ssl.trustAll", Boolean.TRUE);
        System.out.println("Request time:    " + objectMapper.writeValueAsString(evaluator.evalNow(executionContext)));

        // The gateway's in-memory cache leaves a non-daemon thread running.
        System.exit(0);
    }
}
