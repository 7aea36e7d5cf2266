/*
 * Resolves a Kafka endpoint connector configuration for use at deployment time or at request time,
 * by working on a JSON copy of the source object and filling that copy with evaluated values. For
 * an execution context, values can first be overridden by context attributes named under the
 * prefix held in attributePrefix. In the same way, enum selectors can swap the SASL mechanism,
 * trust store or key store for a new object of another type. String and map fields are then
 * evaluated through the context's template engine one after another, each with a secret-field
 * access-control object placed in the template context while it runs. The filled copy is checked
 * with Bean Validation and, for an execution context, cached in an internal attribute keyed by
 * this instance's UUID so later calls on the same context reuse it.
 */
package com.mineza.connector.nativekafka.endpoint.configuration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.gravitee.common.http.HttpHeader;
import io.gravitee.common.http.HttpStatusCode;
import io.gravitee.definition.model.v4.ssl.KeyStoreType;
import io.gravitee.definition.model.v4.ssl.TrustStoreType;
import io.gravitee.gateway.reactive.api.ExecutionFailure;
import io.gravitee.gateway.reactive.api.context.DeploymentContext;
import io.gravitee.gateway.reactive.api.context.base.BaseExecutionContext;
import io.gravitee.gateway.reactive.api.context.http.HttpPlainExecutionContext;
import io.gravitee.node.logging.NodeLoggerFactory;
import io.gravitee.secrets.api.el.FieldKind;
import io.gravitee.secrets.api.el.SecretFieldAccessControl;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.slf4j.Logger;

/**
 * One instance serves one source configuration and may be reused across contexts. Every call not
 * answered from a context's cache works on a fresh copy, and the random internalId keeps this
 * instance's cache entry apart from those of other evaluators on the same context.
 */
public class NativeKafkaEndpointConnectorSharedConfigurationEvaluator {
    /**
     * Failure key attached to the 500 interruption raised when evaluation, validation or caching
     * fails on an HttpPlainExecutionContext.
     */
    private static final String FAILURE_CONFIGURATION_INVALID = "FAILURE_CONFIGURATION_INVALID";

    /**
     * Logger.
     */
    private final Logger log = NodeLoggerFactory.getLogger(NativeKafkaEndpointConnectorSharedConfigurationEvaluator.class);

    /**
     * Shared by every eval call on this instance for the clone round trip, and by evalListProperty
     * for element conversion. eval switches FAIL_ON_UNKNOWN_PROPERTIES off on it before each
     * clone, so that setting also holds for any later conversion through this mapper.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Source configuration given to the constructor. It is serialized anew on every eval call that
     * misses the cache, and it supplies the reference types that the SASL and store switches
     * compare the selected types against.
     */
    private final NativeKafkaEndpointConnectorSharedConfiguration configuration;

    private static final Validator validator;
    static {
        // Built once when the class loads and shared by all instances.
        // ParameterMessageInterpolator fills in constraint message parameters without needing an
        // Expression Language implementation, so messages that contain EL expressions are not
        // evaluated.
        ValidatorFactory factory = Validation
            .byProvider(HibernateValidator.class)
            .configure()
            .messageInterpolator(new ParameterMessageInterpolator())
            .buildValidatorFactory();
        validator = factory.getValidator();
    }

    /**
     * Root of every override attribute name. A field's attribute name is this prefix, the dotted
     * path of its parent objects and the field name, for example
     * gravitee.attributes.endpoint.nativekafka.security.sasl.mechanism.password for a SASL
     * password.
     */
    private final String attributePrefix = "gravitee.attributes.endpoint.nativekafka";

    /**
     * Random per instance and fixed for its lifetime. It is appended to the internal cache
     * attribute name so that two evaluators working on one execution context keep separate cached
     * results.
     */
    private final String internalId;

    public NativeKafkaEndpointConnectorSharedConfigurationEvaluator(NativeKafkaEndpointConnectorSharedConfiguration configuration) {
        this.configuration = configuration;
        this.internalId = UUID.randomUUID().toString();
    }

    /**
     * Joins with a single dot, so a prefix that already ends in a dot would yield a double dot.
     * Example: prefix gravitee.attributes.endpoint.nativekafka.security.ssl with name trustAll
     * gives gravitee.attributes.endpoint.nativekafka.security.ssl.trustAll.
     */
    private String buildAttributeName(String attributePrefix, String name) {
        return attributePrefix.concat(".").concat(name);
    }

    /**
     * Turns a full attribute name back into the path relative to this.attributePrefix by cutting
     * off the prefix and the dot after it, so
     * gravitee.attributes.endpoint.nativekafka.security.ssl.keyStore.password becomes
     * security.ssl.keyStore.password. It assumes the name starts with this.attributePrefix. A name
     * shorter than the prefix plus one character throws StringIndexOutOfBoundsException.
     */
    private String buildFieldName(String attributeName) {
        return attributeName.substring(this.attributePrefix.length() + 1);
    }

    /**
     * Resolves one string field for an execution context. An attribute at prefix.name wins over
     * the configured value, even when the attribute is an empty string. The attribute lookup and
     * the access-control object are made at call time, but the template evaluation only starts
     * when the returned Maybe is subscribed.
     */
    private Maybe<String> evalStringProperty(String name, String value, String attributePrefix, BaseExecutionContext ctx, String secretKind) {
        String attributeName = buildAttributeName(attributePrefix, name);
        String attribute = ctx.getAttribute(attributeName);
        String finalValue;
        if (attribute != null) {
            finalValue = attribute;
        } else {
            finalValue = value;
        }

        // Completing empty rather than failing means the caller's doOnSuccess setter never runs,
        // so a field that is absent both in the attributes and in the configuration stays as the
        // copy holds it.
        if (finalValue == null) {
            return Maybe.empty();
        }

        SecretFieldAccessControl accessControl;
        // An empty secretKind marks a field that may not read secrets. Any other text must match a
        // FieldKind constant name exactly, because valueOf throws IllegalArgumentException
        // otherwise. eval passes GENERIC, PASSWORD, PRIVATE_KEY or PUBLIC_KEY, and the field name
        // comes from buildFieldName, such as security.ssl.trustStore.password.
        if (secretKind.isEmpty()) {
            accessControl = new SecretFieldAccessControl(false, null, null);
        } else {
            accessControl = new SecretFieldAccessControl(
                true,
                FieldKind.valueOf(secretKind),
                buildFieldName(attributeName)
            );
        }

        // The access-control object sits in the template context only for this evaluation: it is
        // set on subscription and reset to null when the evaluation succeeds, completes empty or
        // fails. The variable lives on the context's shared template context, and eval subscribes
        // these Maybes one at a time, so each evaluation sees its own value.
        return ctx
            .getTemplateEngine()
            .eval(finalValue, String.class)
            .doOnSubscribe(
                subscription -> {
                    ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", accessControl);
                }
            )
            .doOnTerminate(
                () -> {
                    ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", null);
                }
            )
            .doOnError(error ->
                ctx.withLogger(log).error("Unable to evaluate property [{}] with expression [{}].", name, finalValue, error)
            );
    }

    /**
     * Deployment-time counterpart with no attributes to consult, so only the configured value is
     * evaluated and a null value completes empty. Errors go to the class logger and name the
     * relative field path instead of the bare field name.
     */
    private Maybe<String> evalStringProperty(
        String name,
        String value,
        String attributePrefix,
        DeploymentContext ctx,
        String secretKind
    ) {
        if (value == null) {
            return Maybe.empty();
        }

        // Goes through both helpers to get the relative path used as the access-control field
        // name: the prefix ending in security.sasl.mechanism with name password gives
        // security.sasl.mechanism.password.
        String property = buildFieldName(buildAttributeName(attributePrefix, name));

        SecretFieldAccessControl accessControl;
        if (secretKind.isEmpty()) {
            accessControl = new SecretFieldAccessControl(false, null, null);
        } else {
            accessControl = new SecretFieldAccessControl(true, FieldKind.valueOf(secretKind), property);
        }

        // Uses the same set-then-reset handling of the access-control variable as the
        // execution-context overload.
        return ctx
            .getTemplateEngine()
            .eval(value, String.class)
            .doOnSubscribe(
                subscription -> {
                    ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", accessControl);
                }
            )
            .doOnTerminate(
                () -> {
                    ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", null);
                }
            )
            .doOnError(error -> log.error("Unable to evaluate property [{}] with expression [{}].", property, value, error));
    }

    /**
     * Enum override: the attribute must hold the constant's exact, case-sensitive name.
     * Enum.valueOf throws IllegalArgumentException for an unknown name, and eval calls this while
     * assembling its chain, so that exception is thrown out of eval itself instead of arriving as
     * an error of the returned Single. Without an attribute the configured value comes back
     * unchanged, null included.
     */
    private <T extends Enum<T>> T evalEnumProperty(String name, T value, Class<T> enumClass, String attributePrefix, BaseExecutionContext ctx) {
        String attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null)  {
            return Enum.valueOf(enumClass, attribute);
        }
        return value;
    }

    /**
     * Integer, Long, Double and Boolean overrides follow one pattern: a non-null attribute
     * replaces the configured value as it is, with no parsing. The attribute must therefore
     * already hold the boxed type, and one of another type, such as the String true, makes the
     * assignment throw ClassCastException.
     */
    private Integer evalIntegerProperty(String name, Integer value, String attributePrefix, BaseExecutionContext ctx) {
        Integer attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null)  {
            return attribute;
        }
        return value;
    }

    private Long evalLongProperty(String name, Long value, String attributePrefix, BaseExecutionContext ctx) {
        Long attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null)  {
            return attribute;
        }
        return value;
    }

    private Double evalDoubleProperty(String name, Double value, String attributePrefix, BaseExecutionContext ctx) {
        Double attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null)  {
            return attribute;
        }
        return value;
    }

    /**
     * eval uses this for the SSL trustAll and hostnameVerifier flags, with the source
     * configuration's flag as the fallback.
     */
    private Boolean evalBooleanProperty(String name, Boolean value, String attributePrefix, BaseExecutionContext ctx) {
        Boolean attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null)  {
            return attribute;
        }
        return value;
    }

    /**
     * Accepts the override either as a Set, which is returned as it is, or as a List. The List
     * case is reached only through the ClassCastException below, and Set.copyOf turns it into an
     * unmodifiable set: duplicates collapse, iteration order is unspecified, and a null element
     * throws NullPointerException.
     */
    private <T> Set<T> evalSetProperty(String name, Set<T> value, String attributePrefix, BaseExecutionContext ctx) {
        try {
            // The assignment checks only that the attribute is a Set; element types are not checked
            // until the elements are used.
            Set<T> attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
            if (attribute != null)  {
                return attribute;
            }
            return value;
        } catch (ClassCastException cce){
            List<T> attribute = ctx.getAttributeAsList(buildAttributeName(attributePrefix, name));
            if (attribute != null)  {
                return Set.copyOf(attribute);
            }
            return value;
        }
    }

    /**
     * Returns a new ArrayList rather than the attribute's own list, so later edits to the result
     * do not reach the attribute, and null elements stay in place as null. Without an attribute
     * the configured list itself is returned, not a copy.
     */
    private <T> List<T> evalListProperty(String name, List<T> value, String attributePrefix, BaseExecutionContext ctx) {
        List<T> attribute = ctx.getAttributeAsList(buildAttributeName(attributePrefix, name));
        if (attribute != null) {
            // Each element is converted through the object mapper into its own class.
            List<T> copy = new ArrayList<>(attribute.size());
            for (T element : attribute) {
                // The unchecked cast uses each element's runtime class, so a list that mixes
                // element types has each element converted to its own class.
                copy.add(element == null ? null : objectMapper.convertValue(element, (Class<T>) element.getClass()));
            }
            return copy;
        }
        return value;
    }

    /**
     * The attribute list wins over the configured one, then every non-null element is evaluated as
     * a template. Elements that evaluate to nothing are dropped, so the result can be shorter than
     * the input, and an empty input still yields an empty list rather than an empty Maybe. One
     * failing element fails the whole result. No access-control variable is set here.
     */
    private Maybe<List<String>> evalListStringProperty(String name, List<String> value, String attributePrefix, BaseExecutionContext ctx) {
        List<String> attribute = ctx.getAttributeAsList(buildAttributeName(attributePrefix, name));
        if (attribute != null)  {
            value = attribute;
        }

        if (value == null) {
            return Maybe.empty();
        }

        // flatMapMaybe merges results in completion order. That matches input order when each
        // evaluation finishes as soon as it is subscribed, as synchronous evaluation does.
        return Flowable
            .fromIterable(value)
            .filter(Objects::nonNull)
            .flatMapMaybe(v ->
                ctx.getTemplateEngine().eval(v, String.class)
                .doOnError(error -> ctx.withLogger(log).error("Unable to evaluate property [{}] with expression [{}].", name, v, error))
            )
            .toList()
            .toMaybe();
    }


    /**
     * Deployment-time form of the list evaluation: the same null filtering, dropping and ordering,
     * without any attribute lookup, and errors go to the class logger.
     */
    private Maybe<List<String>> evalListStringProperty(String name, List<String> value, String attributePrefix, DeploymentContext ctx) {
        if (value == null) {
            return Maybe.empty();
        }

        return Flowable
            .fromIterable(value)
            .filter(Objects::nonNull)
            .flatMapMaybe(v ->
                ctx.getTemplateEngine().eval(v, String.class)
                    .doOnError(error -> log.error("Unable to evaluate property [{}] with expression [{}].", name, v, error))
            )
            .toList()
            .toMaybe();
}

    /**
     * The attribute list first becomes a LinkedHashSet, which keeps first-occurrence order and
     * drops repeated expressions. Results are gathered into a LinkedHashSet again, so expressions
     * with equal results also collapse: a set of the literal a and an expression that evaluates to
     * a yields the one-element set {a}.
     */
    private Maybe<Set<String>> evalSetStringProperty(String name, Set<String> value, String attributePrefix, BaseExecutionContext ctx) {
        List<String> attribute = ctx.getAttributeAsList(buildAttributeName(attributePrefix, name));
        if (attribute != null) {
            value = new LinkedHashSet<>(attribute);
        }

        if (value == null) {
            return Maybe.empty();
        }

        return Flowable
            .fromIterable(value)
            .filter(Objects::nonNull)
            .flatMapMaybe(v ->
                ctx.getTemplateEngine().eval(v, String.class)
                    .doOnError(error -> ctx.withLogger(log).error("Unable to evaluate property [{}] with expression [{}].", name, v, error))
            )
            .toList()
            .<Set<String>>map(LinkedHashSet::new)
            .toMaybe();
    }

    /**
     * Deployment-time form of the set evaluation, with the same deduplication of results and no
     * attribute lookup.
     */
    private Maybe<Set<String>> evalSetStringProperty(String name, Set<String> value, String attributePrefix, DeploymentContext ctx) {
        if (value == null) {
            return Maybe.empty();
        }

        return Flowable
            .fromIterable(value)
            .filter(Objects::nonNull)
            .flatMapMaybe(v ->
                ctx.getTemplateEngine().eval(v, String.class)
                    .doOnError(error -> log.error("Unable to evaluate property [{}] with expression [{}].", name, v, error))
            )
            .toList()
            .<Set<String>>map(LinkedHashSet::new)
            .toMaybe();
    }

    /**
     * Each header value is evaluated as a HEADER-kind secret field named after the header, and
     * each result is rebuilt as a new HttpHeader with the original name. Unlike the string lists,
     * the override is read with getAttribute, so the attribute must already be a List of
     * HttpHeader objects. A header whose value evaluates to nothing is left out of the result.
     */
    private Maybe<List<HttpHeader>> evalListHeaderProperty(String name, List<HttpHeader> headers, String attributePrefix, BaseExecutionContext ctx) {
        List<HttpHeader> attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null) {
            headers = attribute;
        }

        if (headers == null) {
            return Maybe.empty();
        }

        return Flowable.fromIterable(headers)
                .filter(Objects::nonNull)
                .flatMapMaybe(header -> {
                    // The access-control field name is the header's own name, not a dotted path.
                    final SecretFieldAccessControl accessControl = new SecretFieldAccessControl(true, FieldKind.HEADER, header.getName());
                    return ctx
                            .getTemplateEngine()
                            .eval(header.getValue(), String.class)
                            .doOnSubscribe(subscription -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", accessControl);
                            })
                            .doOnTerminate(() -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", null);
                            })
                            .map(evaluatedValue -> new HttpHeader(header.getName(), evaluatedValue))
                            .doOnError(error ->
                                    ctx.withLogger(log).error("Unable to evaluate property [{}] with expression [{}].",
                                            name, header.getValue(), error)
                            );
                })
                .toList()
                .toMaybe();
    }

    /**
     * Deployment-time form of the header evaluation: the same HEADER-kind access control per
     * header, with no attribute lookup.
     */
    private Maybe<List<HttpHeader>> evalListHeaderProperty(String name, List<HttpHeader> headers, String attributePrefix, DeploymentContext ctx) {
        if (headers == null) {
            return Maybe.empty();
        }

        return Flowable.fromIterable(headers)
                .filter(Objects::nonNull)
                .flatMapMaybe(header -> {
                    final SecretFieldAccessControl accessControl = new SecretFieldAccessControl(true, FieldKind.HEADER, header.getName());
                    return ctx
                            .getTemplateEngine()
                            .eval(header.getValue(), String.class)
                            .doOnSubscribe(subscription -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", accessControl);
                            })
                            .doOnTerminate(() -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", null);
                            })
                            .map(evaluatedValue -> new HttpHeader(header.getName(), evaluatedValue))
                            .doOnError(error ->
                                    log.error("Unable to evaluate property [{}] with expression [{}].",
                                            name, header.getValue(), error)
                            );
                })
                .toList()
                .toMaybe();
    }

    /**
     * Each entry's value is evaluated as a GENERIC secret field named by the entry's key, and the
     * results are gathered into a new HashMap, so the configured entry order is not kept. Entries
     * whose value evaluates to nothing are left out, and a failure in any entry fails the whole
     * map. The attribute override must already be a Map of String to String.
     */
    private Maybe<Map<String, String>> evalMapStringProperty(String name, Map<String, String> value, String attributePrefix, BaseExecutionContext ctx) {
        Map<String, String> attribute = ctx.getAttribute(buildAttributeName(attributePrefix, name));
        if (attribute != null) {
            value = attribute;
        }

        if (value == null) {
            return Maybe.empty();
        }

        return Flowable.fromIterable(value.entrySet())
                .filter(Objects::nonNull)
                .flatMapMaybe(entry -> {
                    final SecretFieldAccessControl accessControl = new SecretFieldAccessControl(true, FieldKind.GENERIC, entry.getKey());
                    return ctx
                            .getTemplateEngine()
                            .eval(entry.getValue(), String.class)
                            .doOnSubscribe(subscription -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", accessControl);
                            })
                            .doOnTerminate(() -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", null);
                            })
                            .map(evaluatedValue -> Map.entry(entry.getKey(), evaluatedValue))
                            .doOnError(error ->
                                    ctx.withLogger(log).error("Unable to evaluate property [{}] with expression [{}].",
                                            name, entry.getValue(), error)
                            );
                })
                .<Map<String, String>>collect(HashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()))
                .toMaybe();
    }

    /**
     * Deployment-time form of the map evaluation, keyed access control included, with no attribute
     * lookup.
     */
    private Maybe<Map<String, String>> evalMapStringProperty(String name, Map<String, String> value, String attributePrefix, DeploymentContext ctx) {
        if (value == null) {
            return Maybe.empty();
        }

        return Flowable.fromIterable(value.entrySet())
                .filter(Objects::nonNull)
                .flatMapMaybe(entry -> {
                    final SecretFieldAccessControl accessControl = new SecretFieldAccessControl(true, FieldKind.GENERIC, entry.getKey());
                    return ctx
                            .getTemplateEngine()
                            .eval(entry.getValue(), String.class)
                            .doOnSubscribe(subscription -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", accessControl);
                            })
                            .doOnTerminate(() -> {
                                ctx.getTemplateEngine().getTemplateContext().setVariable("secret_field_access_control_var", null);
                            })
                            .map(evaluatedValue -> Map.entry(entry.getKey(), evaluatedValue))
                            .doOnError(error ->
                                    log.error("Unable to evaluate property [{}] with expression [{}].",
                                            name, entry.getValue(), error)
                            );
                })
                .<Map<String, String>>collect(HashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()))
                .toMaybe();
    }

    /**
     * Runs Bean Validation over the whole object graph of the given configuration. On any
     * violation it logs and throws an IllegalStateException whose message counts the violations
     * and lists each as [attribute[path] reason[message]], so one violation at path p with message
     * m reads 1 constraint violations found : [attribute[p] reason[m]]. Violations come from a
     * Set, so their order in the message is not fixed.
     */
    private <T> void validateConfiguration(T configuration) {
        Set<ConstraintViolation<T>> constraintViolations = validator.validate(configuration);
        if (!constraintViolations.isEmpty()) {
            StringBuilder exceptionMessage = new StringBuilder(
                constraintViolations.size() + " constraint violations found : "
            );
            constraintViolations.forEach(violation ->
                exceptionMessage
                    .append("[")
                    .append("attribute[")
                    .append(violation.getPropertyPath())
                    .append("] ")
                    .append("reason[")
                    .append(violation.getMessage())
                    .append("]")
                    .append("]")
            );

            log.error(exceptionMessage.toString());
            // eval calls this inside Completable.fromRunnable, so this exception surfaces as an
            // error of the evaluation chain instead of escaping to the caller directly.
            throw new IllegalStateException(exceptionMessage.toString());
        }
    }

    /* Evaluation methods */

    public NativeKafkaEndpointConnectorSharedConfiguration evalNow(BaseExecutionContext ctx) {
        // Blocks the calling thread until evaluation ends. blockingGet rethrows runtime errors as
        // they are and wraps checked ones, such as a JsonProcessingException from cloning, in a
        // RuntimeException.
        return eval(ctx).blockingGet();
    }

    public NativeKafkaEndpointConnectorSharedConfiguration evalNow(DeploymentContext ctx) {
        // Deployment-time blocking form. No cache is involved, so every call clones and evaluates
        // again.
        return eval(ctx).blockingGet();
    }

    public Single<NativeKafkaEndpointConnectorSharedConfiguration> eval(BaseExecutionContext ctx) {
        // Execution-context form: passing null as the deployment context enables attribute
        // overrides, caching and, for HTTP plain contexts, interruption on failure.
        return this.eval(ctx, null);
    }

    public Single<NativeKafkaEndpointConnectorSharedConfiguration> eval(DeploymentContext ctx) {
        // Deployment form: with no execution context, no attribute is read, enum and boolean
        // fields keep their cloned values, and the result is not cached.
        return this.eval(null, ctx);
    }

    /**
     * The public overloads pass one context and null for the other. The method queues deferred
     * evaluations that write into a fresh copy, then returns a chain that runs them, validates the
     * copy, caches it and emits it. Attribute lookups and type switches happen while this method
     * runs, while template evaluation waits until the returned Single is subscribed.
     */
    private Single<NativeKafkaEndpointConnectorSharedConfiguration> eval(final BaseExecutionContext baseExecutionContext, final DeploymentContext deploymentContext) {
        if (baseExecutionContext != null) {

            // The guard reports a missing prefix as an error of the returned Single instead of
            // throwing.
            if (this.attributePrefix.isEmpty()) {
                return Single.error(new IllegalArgumentException("@ConfigurationEvaluator(attributePrefix=\"...\") is required when using BaseExecutionContext."));
            }

            // Cache hit for this evaluator on this context: the copy stored by an earlier
            // successful call is returned as the same object, without cloning, evaluating or
            // validating again. Attributes changed after that call therefore have no effect on
            // this context.
            NativeKafkaEndpointConnectorSharedConfiguration evaluatedConf = baseExecutionContext.getInternalAttribute("nativeKafkaEndpointConnectorSharedConfiguration-" + this.internalId);
            if (evaluatedConf != null) {
                return Single.just(evaluatedConf);
            }
        }

        //This is necessary to make sure we are not impacting the original configuration

        NativeKafkaEndpointConnectorSharedConfiguration evaluatedConfiguration;
        try {
            // Set on every call, before the clone, so the copy is still built when the serialized
            // JSON carries a property the class does not accept back; such a property is dropped
            // instead of failing the clone.
            this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The JSON round trip produces a separate object graph. Evaluated values and overrides
            // written into evaluatedConfiguration therefore do not reach the constructor's
            // configuration, and the same source expressions can be evaluated again on each call.
            // Enum, boolean and type values below are read from this.configuration. String and map
            // values are read from the copy before it is written, which holds the same source
            // values, so a type switch replaces only the copy's object, never the source's.
            evaluatedConfiguration = this.objectMapper.readValue(this.objectMapper.writeValueAsString(configuration), NativeKafkaEndpointConnectorSharedConfiguration.class);
        } catch (JsonProcessingException e) {
            // Clone failures are logged and returned directly as a failed Single, which skips the
            // validation, caching and interruption handling built further down.
            baseExecutionContext.withLogger(this.log).error("Unable to clone configuration", e);
            return Single.error(e);

        }

        // Reassigned as the walk descends into .security, .security.sasl.mechanism,
        // .security.ssl.trustStore and so on. Each helper builds its attribute name from the value
        // passed at the moment of the call, so a later reassignment does not change names that
        // queued evaluations have already used.
        String currentAttributePrefix = this.attributePrefix;

        // Deferred evaluations grouped by result type, each writing its value into
        // evaluatedConfiguration through doOnSuccess. The groups run one after another in the
        // order declared here, and entries inside a group run in the order they were added.
        List<Maybe<String>> toEval = new ArrayList<>();
        List<Maybe<List<String>>> toEvalList = new ArrayList<>();
        List<Maybe<Set<String>>> toEvalSet = new ArrayList<>();
        List<Maybe<List<HttpHeader>>> toEvalHeaderList = new ArrayList<>();
        List<Maybe<Map<String, String>>> toEvalMap = new ArrayList<>();

        // Without a security section nothing is queued and the copy goes straight to validation.
        if (evaluatedConfiguration.getSecurity() != null) {
            currentAttributePrefix = this.attributePrefix.concat(".security");
            if (baseExecutionContext != null) {
                // A protocol override needs an execution context, and its fallback is the source's
                // protocol. With a deployment context the copy keeps its cloned protocol.
                evaluatedConfiguration.getSecurity().setProtocol(
                    evalEnumProperty("protocol", this.configuration.getSecurity().getProtocol(), com.mineza.connector.nativekafka.endpoint.configuration.security.SecurityProtocol.class, currentAttributePrefix, baseExecutionContext)
                );
            }
            // A SASL section without a mechanism queues nothing. The .security.sasl prefix set
            // next is replaced as soon as a mechanism is present.
            if (evaluatedConfiguration.getSecurity().getSasl() != null) {
                currentAttributePrefix = this.attributePrefix.concat(".security.sasl");
                if (evaluatedConfiguration.getSecurity().getSasl().getMechanism() != null) {
                    currentAttributePrefix = this.attributePrefix.concat(".security.sasl.mechanism");
                    // The selector starts from the source mechanism's type and may be replaced by
                    // a type attribute, such as
                    // gravitee.attributes.endpoint.nativekafka.security.sasl.mechanism.type set to
                    // SCRAM_SHA_512. The type must be non-null, because a switch on a null enum
                    // throws NullPointerException.
                    com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType type = this.configuration.getSecurity().getSasl().getMechanism().getType();
                    if (baseExecutionContext != null) {
                        type = evalEnumProperty("type", this.configuration.getSecurity().getSasl().getMechanism().getType(), com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.SaslMechanismType.class, currentAttributePrefix, baseExecutionContext);
                    }

                    // When the selected type differs from the source type, the copy's mechanism is
                    // swapped for a new object of the selected class before any field is queued.
                    // The getters below then read that new object, so its fields come from
                    // attributes or from the new object's own state. With equal types the cloned
                    // mechanism keeps its cloned values. Example: a PLAIN source with a
                    // SCRAM_SHA_256 attribute queues username and password read from a new
                    // ScramSha256SaslMechanism.
                    switch (type) {
                        // NONE carries no fields, so nothing is queued.
                        case NONE:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.none.NoneSaslMechanism());
                            }
                            break;
                        case AWS_MSK_IAM:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    // The getter's value is read now, but the cast inside
                                    // doOnSuccess runs after evaluation and reaches whatever
                                    // mechanism the copy holds then, which is the one the switch
                                    // chose. If the Maybe completes empty the setter is skipped,
                                    // leaving whatever the copy already held.
                                    toEval.add(evalStringProperty("saslJaasConfig", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslJaasConfig(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslJaasConfig(value)));
                                } else if (deploymentContext != null) {

                                    // Deployment branch: the same field and secret kind, but only
                                    // the configured expression is evaluated.
                                    toEval.add(evalStringProperty("saslJaasConfig", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslJaasConfig(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.awsmskiam.AwsMskIamSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslJaasConfig(value)));
                                }
                            }
                            break;
                        // Handles saslJaasConfig the same way as AWS_MSK_IAM, on the
                        // GsapiSaslMechanism class.
                        case GSSAPI:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("saslJaasConfig", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslJaasConfig(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslJaasConfig(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("saslJaasConfig", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslJaasConfig(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.gsapi.GsapiSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslJaasConfig(value)));
                                }
                            }
                            break;
                        // OAUTHBEARER queues four string fields and one map. Only clientSecret is
                        // evaluated as a PASSWORD field; tokenUrl, clientId and scopes are
                        // GENERIC.
                        case OAUTHBEARER:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("tokenUrl", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getTokenUrl(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setTokenUrl(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("tokenUrl", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getTokenUrl(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setTokenUrl(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("clientId", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getClientId(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setClientId(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("clientId", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getClientId(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setClientId(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    // The access-control field path here is
                                    // security.sasl.mechanism.clientSecret, with the PASSWORD
                                    // kind.
                                    toEval.add(evalStringProperty("clientSecret", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getClientSecret(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setClientSecret(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("clientSecret", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getClientSecret(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setClientSecret(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("scopes", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getScopes(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setScopes(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("scopes", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getScopes(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setScopes(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    // saslExtensions goes to the map group, which runs after every
                                    // string evaluation. Each extension is checked under its own
                                    // key as field name rather than under the dotted path.
                                    toEvalMap.add(evalMapStringProperty("saslExtensions", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslExtensions(), currentAttributePrefix, baseExecutionContext)
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslExtensions(value)));
                                } else if (deploymentContext != null) {
                                    toEvalMap.add(evalMapStringProperty("saslExtensions", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslExtensions(), currentAttributePrefix, deploymentContext)
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearer.OauthbearerSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslExtensions(value)));
                                }
                            }
                            break;
                        // The bearer token is evaluated as a GENERIC field, not a PASSWORD one,
                        // and its extensions get the same map handling as in OAUTHBEARER.
                        case OAUTHBEARER_TOKEN:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("token", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getToken(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setToken(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("token", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getToken(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setToken(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEvalMap.add(evalMapStringProperty("saslExtensions", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslExtensions(), currentAttributePrefix, baseExecutionContext)
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslExtensions(value)));
                                } else if (deploymentContext != null) {
                                    toEvalMap.add(evalMapStringProperty("saslExtensions", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getSaslExtensions(), currentAttributePrefix, deploymentContext)
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.oauthbearertoken.OauthbearerTokenSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setSaslExtensions(value)));
                                }
                            }
                            break;
                        // PLAIN, SCRAM_SHA_256 and SCRAM_SHA_512 each queue a GENERIC username and
                        // a PASSWORD password under the same mechanism prefix. One pair of
                        // username and password attributes therefore serves whichever of the three
                        // is selected.
                        case PLAIN:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("username", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getUsername(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setUsername(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("username", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getUsername(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setUsername(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.plain.PlainSaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setPassword(value)));
                                }
                            }
                            break;
                        case SCRAM_SHA_256:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("username", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getUsername(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setUsername(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("username", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getUsername(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setUsername(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha256.ScramSha256SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setPassword(value)));
                                }
                            }
                            break;
                        case SCRAM_SHA_512:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("username", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getUsername(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setUsername(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("username", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getUsername(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setUsername(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.scramsha512.ScramSha512SaslMechanism)evaluatedConfiguration.getSecurity().getSasl().getMechanism()).setPassword(value)));
                                }
                            }
                            break;
                        // There are no fields to evaluate; only the object swap applies.
                        case DELEGATE_TO_BROKER:
                            if (type != this.configuration.getSecurity().getSasl().getMechanism().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSasl().setMechanism(new com.mineza.connector.nativekafka.endpoint.configuration.security.sasl.delegate.DelegateToBrokerMechanism());
                            }
                            break;
                    }
                }
            }

            // The SSL section sets its prefix from the root again, so its attribute names do not
            // depend on whether a SASL section was processed before.
            if (evaluatedConfiguration.getSecurity().getSsl() != null) {
                currentAttributePrefix = this.attributePrefix.concat(".security.ssl");
                if (baseExecutionContext != null) {
                    // The attribute must be a Boolean. With a deployment context both flags keep
                    // their cloned values.
                    evaluatedConfiguration.getSecurity().getSsl().setTrustAll(
                        evalBooleanProperty("trustAll", this.configuration.getSecurity().getSsl().isTrustAll(), currentAttributePrefix, baseExecutionContext)
                    );
                }
                if (baseExecutionContext != null) {
                    evaluatedConfiguration.getSecurity().getSsl().setHostnameVerifier(
                        evalBooleanProperty("hostnameVerifier", this.configuration.getSecurity().getSsl().isHostnameVerifier(), currentAttributePrefix, baseExecutionContext)
                    );
                }
                if (evaluatedConfiguration.getSecurity().getSsl().getTrustStore() != null) {
                    currentAttributePrefix = this.attributePrefix.concat(".security.ssl.trustStore");
                    // Follows the same type-switch pattern as the SASL mechanism, keyed by the
                    // trustStore.type attribute with TrustStoreType constants, and a null type
                    // also throws NullPointerException at the switch.
                    TrustStoreType type = this.configuration.getSecurity().getSsl().getTrustStore().getType();
                    if (baseExecutionContext != null) {
                        type = evalEnumProperty("type", this.configuration.getSecurity().getSsl().getTrustStore().getType(), TrustStoreType.class, currentAttributePrefix, baseExecutionContext);
                    }

                    switch (type) {
                        // A PEM trust store queues path and content, both as GENERIC fields.
                        case PEM:
                            if (type != this.configuration.getSecurity().getSsl().getTrustStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setTrustStore(new io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getContent(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getContent(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setContent(value)));
                                }
                            }
                            break;
                        // PKCS12 and JKS trust stores both queue path, content, password and
                        // alias, and only password uses the PASSWORD kind.
                        case PKCS12:
                            if (type != this.configuration.getSecurity().getSsl().getTrustStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setTrustStore(new io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getContent(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getContent(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setContent(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPassword(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getAlias(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setAlias(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getAlias(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12TrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setAlias(value)));
                                }
                            }
                            break;
                        case JKS:
                            if (type != this.configuration.getSecurity().getSsl().getTrustStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setTrustStore(new io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getContent(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getContent(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setContent(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setPassword(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getAlias(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setAlias(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).getAlias(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSTrustStore)evaluatedConfiguration.getSecurity().getSsl().getTrustStore()).setAlias(value)));
                                }
                            }
                            break;
                        // NONE has no fields; only the object swap applies.
                        case NONE:
                            if (type != this.configuration.getSecurity().getSsl().getTrustStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setTrustStore(new io.gravitee.definition.model.v4.ssl.none.NoneTrustStore());
                            }
                            break;
                    }
                }
                if (evaluatedConfiguration.getSecurity().getSsl().getKeyStore() != null) {
                    // Key stores get their own prefix and their own type selector, independent of
                    // the trust store's.
                    currentAttributePrefix = this.attributePrefix.concat(".security.ssl.keyStore");
                    KeyStoreType type = this.configuration.getSecurity().getSsl().getKeyStore().getType();
                    if (baseExecutionContext != null) {
                        type = evalEnumProperty("type", this.configuration.getSecurity().getSsl().getKeyStore().getType(), KeyStoreType.class, currentAttributePrefix, baseExecutionContext);
                    }

                    // Follows the same type-switch pattern as the trust store, keyed by the
                    // keyStore.type attribute with KeyStoreType constants.
                    switch (type) {
                        case PEM:
                            if (type != this.configuration.getSecurity().getSsl().getKeyStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setKeyStore(new io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore());
                            }
                            {
                                // PEM key stores split secrets by kind: keyContent is evaluated as
                                // PRIVATE_KEY and certContent as PUBLIC_KEY, while keyPath and
                                // certPath stay GENERIC.
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("keyPath", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("keyPath", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("keyContent", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyContent(), currentAttributePrefix, baseExecutionContext, "PRIVATE_KEY")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("keyContent", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyContent(), currentAttributePrefix, deploymentContext, "PRIVATE_KEY")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyContent(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("certPath", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getCertPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setCertPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("certPath", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getCertPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setCertPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("certContent", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getCertContent(), currentAttributePrefix, baseExecutionContext, "PUBLIC_KEY")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setCertContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("certContent", ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getCertContent(), currentAttributePrefix, deploymentContext, "PUBLIC_KEY")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pem.PEMKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setCertContent(value)));
                                }
                            }
                            break;
                        // PKCS12 and JKS key stores add keyPassword to the trust-store fields, and
                        // both password and keyPassword use the PASSWORD kind.
                        case PKCS12:
                            if (type != this.configuration.getSecurity().getSsl().getKeyStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setKeyStore(new io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getContent(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getContent(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setContent(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPassword(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getAlias(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setAlias(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getAlias(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setAlias(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("keyPassword", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("keyPassword", ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.pkcs12.PKCS12KeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyPassword(value)));
                                }
                            }
                            break;
                        case JKS:
                            if (type != this.configuration.getSecurity().getSsl().getKeyStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setKeyStore(new io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore());
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPath(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPath(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("path", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPath(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPath(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getContent(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setContent(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("content", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getContent(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setContent(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("password", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setPassword(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getAlias(), currentAttributePrefix, baseExecutionContext, "GENERIC")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setAlias(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("alias", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getAlias(), currentAttributePrefix, deploymentContext, "GENERIC")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setAlias(value)));
                                }
                            }
                            {
                                if (baseExecutionContext != null) {
                                    toEval.add(evalStringProperty("keyPassword", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyPassword(), currentAttributePrefix, baseExecutionContext, "PASSWORD")
                                        .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyPassword(value)));
                                } else if (deploymentContext != null) {

                                    toEval.add(evalStringProperty("keyPassword", ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).getKeyPassword(), currentAttributePrefix, deploymentContext, "PASSWORD")
                                            .doOnSuccess(value -> ((io.gravitee.definition.model.v4.ssl.jks.JKSKeyStore)evaluatedConfiguration.getSecurity().getSsl().getKeyStore()).setKeyPassword(value)));
                                }
                            }
                            break;
                        // NONE has no fields; only the object swap applies.
                        case NONE:
                            if (type != this.configuration.getSecurity().getSsl().getKeyStore().getType()) {
                                // Replace the object with a new one that has the right type
                                evaluatedConfiguration.getSecurity().getSsl().setKeyStore(new io.gravitee.definition.model.v4.ssl.none.NoneKeyStore());
                            }
                            break;
                    }
                }
            }
        }


        // concatMapMaybe subscribes to each queued Maybe only after the previous one has finished,
        // so each access-control variable is set and cleared before the next evaluation begins.
        // ignoreElements discards the values because doOnSuccess has already written them, and the
        // first error stops the group.
        Completable toEvalCompletable = Flowable
                .fromIterable(toEval)
                .concatMapMaybe(maybe -> maybe)
                .ignoreElements();

        // The list, set and header groups run the same way, and an empty group completes at once.
        Completable toEvalListCompletable = Flowable
                .fromIterable(toEvalList)
                .concatMapMaybe(maybe -> maybe)
                .ignoreElements();

        Completable toEvalSetCompletable = Flowable
                .fromIterable(toEvalSet)
                .concatMapMaybe(maybe -> maybe)
                .ignoreElements();

        Completable toEvalHeaderListCompletable = Flowable
                .fromIterable(toEvalHeaderList)
                .concatMapMaybe(maybe -> maybe)
                .ignoreElements();

        // The map group runs last among the evaluation groups, after every string field has been
        // written.
        Completable toEvalMapCompletable = Flowable
                .fromIterable(toEvalMap)
                .concatMapMaybe(maybe -> maybe)
                .ignoreElements();


        // The five groups run in sequence, then validation, then caching, each step only after the
        // previous one completes. Validation therefore sees every queued write, and the copy is
        // cached only after it passes, so a failed call leaves no cache entry and the next call on
        // the same context starts over.
        return Completable.concatArray(toEvalCompletable, toEvalListCompletable, toEvalSetCompletable, toEvalHeaderListCompletable, toEvalMapCompletable)
                .andThen(Completable.fromRunnable(() -> validateConfiguration(evaluatedConfiguration)))
                .andThen(Completable.fromRunnable(() -> {
                    if (baseExecutionContext != null) {
                        // Stored under the same key that is read at the start of the method, so
                        // later calls with this context return this copy.
                        baseExecutionContext.setInternalAttribute("nativeKafkaEndpointConnectorSharedConfiguration-" + this.internalId, evaluatedConfiguration);
                    }
        }))
        .onErrorResumeNext(
            error -> {
                // For an HttpPlainExecutionContext, any error from evaluation, validation or
                // caching is replaced by the Completable from interruptWith. It carries a 500
                // failure with message Invalid configuration, key FAILURE_CONFIGURATION_INVALID
                // and the original error as cause. If that Completable completes normally,
                // toSingle still emits the copy.
                if (baseExecutionContext instanceof HttpPlainExecutionContext httpPlainExecutionContext) {
                    return httpPlainExecutionContext.interruptWith(new ExecutionFailure(HttpStatusCode.INTERNAL_SERVER_ERROR_500).message("Invalid configuration").key(FAILURE_CONFIGURATION_INVALID).cause(error));
                }
                // Other contexts, including the deployment path, receive the original error
                // unchanged.
                return Completable.error(error);
            }
        )
        .toSingle(() -> evaluatedConfiguration);
    }
}
