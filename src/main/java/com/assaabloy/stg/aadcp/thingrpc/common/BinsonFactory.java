/*
 * Converts between Binson objects and Java values, in both directions. Outbound, toBinson picks an
 * encoder by runtime type: hand-written encoders handle delegations, signed chains, thing
 * permissions, requests and thing messages, maps are handled separately, and anything else is read
 * through its public no-argument getters by reflection. Inbound, fromBinson2 sends delegations and
 * signed chains to strict hand-written decoders and every other class to fromBinsonGeneral, which
 * fills either a Jackson-annotated builder or a setter-based object, matching methods to Binson
 * keys. The public schema constants are built once, during class initialization, by encoding
 * sample values and adding "-info" description entries next to each field.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.assaabloy.stg.aadcp.thingrpc.common.cut.Bytes;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;
import com.assaabloy.stg.aadcp.thingrpc.deleg.Delegation;
import com.assaabloy.stg.aadcp.thingrpc.deleg.GlobalPermissionSet;
import com.assaabloy.stg.aadcp.thingrpc.deleg.MyTimeResolver;
import com.assaabloy.stg.aadcp.thingrpc.deleg.SaltSignature;
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain;
import com.assaabloy.stg.aadcp.thingrpc.deleg.ThingPermission;
import com.assaabloy.stg.aadcp.thingrpc.deleg.ThingPermissions;
import com.assaabloy.stg.aadcp.thingrpc.deleg.TimeConstraint;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.binson.Binson;
import org.binson.BinsonArray;
import org.binson.BinsonFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinsonFactory {

    /**
     * Static fields are initialized in source order. THING_PERMISSIONS_ARRAY_SCHEMA reads
     * THING_PERMISSION_SCHEMA, so it must stay declared after it. LOGGER is assigned only after
     * these four, so the encoders the schema builders call must not log.
     */
    public static final Binson SIGNED_CHAIN_SCHEMA = signedChainSchema();
    public static final Binson DELEGATION_SCHEMA = delegationSchema();
    public static final Binson THING_PERMISSION_SCHEMA = thingPermissionSchema();
    public static final BinsonArray THING_PERMISSIONS_ARRAY_SCHEMA = thingPermissionsArraySchema();

    private static final Logger LOGGER = LoggerFactory.getLogger(BinsonFactory.class);

    private BinsonFactory() {
        // do not instantiate
    }

    /**
     * Branch order matters. Null and ThingRpcEmpty both yield a new empty Binson. A Binson
     * argument is returned as the same instance. Each typed branch casts so that the call binds to
     * the matching private overload rather than recursing into this method. Only LinkedHashMap is
     * special-cased: a HashMap or TreeMap falls through to the reflective toBinsonGeneral like any
     * other object.
     */
    public static Binson toBinson(Object obj) {

        if (null == obj) {
            LOGGER.debug("OBJECT null, returning empty binson object");
            return new Binson();
        } else if (obj instanceof Binson) {
            return (Binson) obj;
        } else if (obj instanceof Delegation) {
            return toBinson((Delegation) obj);
        } else if (obj instanceof SignedChain) {
            return toBinson((SignedChain) obj);
        } else if (obj instanceof ThingPermission) {
            return toBinson((ThingPermission) obj);
        } else if (obj instanceof ThingRpcRequest) {
            return toBinson((ThingRpcRequest) obj);
        } else if (obj instanceof ThingRpcThingMessage) {
            return toBinson((ThingRpcThingMessage) obj);
        } else if (obj instanceof ThingRpcEmpty) {
            return new Binson();
        } else if (obj instanceof LinkedHashMap) {
            return fromLinkedHashMap((LinkedHashMap) obj);
        } else {
            return toBinsonGeneral(obj);
        }
    }

    /**
     * String, Long, Integer and Boolean values are stored as scalars. Keys with null values are omitted, and
     * every other value, nested maps included, is converted recursively through toBinson.
     * Exceptions are logged and rethrown unchanged.
     */
    private static Binson fromLinkedHashMap(LinkedHashMap<String,Object> o) {

        try {
            LOGGER.debug(">>>>> fromLinkedHashMap");
            Binson binson = new Binson();
            Set<Map.Entry<String, Object>> entries = o.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                Object value = entry.getValue();
                LOGGER.debug("  {} : {}", key, value);
                if (value instanceof String) {
                    String s = (String) value;
                    binson.put(key, s);
                } else if (value instanceof Long) {
                    Long lval = (Long) value;
                    binson.put(key, lval.longValue());
                } else if (value instanceof Integer) {
                    // Integer values are widened and stored as Binson integers, e.g. Integer 7 is
                    // stored as 7L, the same as a Long 7.
                    binson.put(key, ((Integer) value).longValue());
                } else if (value instanceof Boolean) {
                    binson.put(key, (boolean) value);
                } else if (null == value) {
                    LOGGER.debug("  key {} contains null value: ", key);
                } else {
                    // Any other value, such as a nested LinkedHashMap or a typed object, goes back
                    // through toBinson and is stored as a nested Binson object.
                    Binson binsonval = BinsonFactory.toBinson(value);
                    if (null != binsonval) {
                        binson.put(key, binsonval);
                    }
                }
            }
            return binson;
        } catch (Exception e) {
            LOGGER.debug("  Failed to process: {}", e.getMessage());
            throw e;
        } finally {
            LOGGER.debug("<<<<< fromLinkedHashMap");
        }
    }

    /**
     * Dispatch on the requested class. Delegation and SignedChain use the strict hand-written
     * decoders, a Binson target gets the input itself, and everything else uses reflection. Every
     * failure is rethrown as ThingRpcRuntimeException. Failures other than reflection errors first
     * log every key of the input as a diagnostic.
     */
    public static <T> T fromBinson2(Binson binson, Class<T> someClass) {

        try {
            if (Delegation.class == someClass) {
                // The delegation is built with a null SaltSignature, because this path has no
                // signature to attach.
                return (T) BinsonFactory.fromBinson(null, binson, Delegation.class);
            } else if (SignedChain.class == someClass) {
                return (T) BinsonFactory.fromBinson(binson, SignedChain.class);
            } else if (Binson.class == someClass) {
                return (T) binson;
            } else {
                return fromBinsonGeneral(binson, someClass);
            }
        } catch (InvocationTargetException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            LOGGER.error("Exception: ", e);
            LOGGER.error("Failed to convert from Binson to {}", someClass.getName());
            throw new ThingRpcRuntimeException(e);
        } catch (Exception e) {
            LOGGER.error("Exception:", e);
            LOGGER.error("Failed to convert to class: {}", someClass.getName());
            // Diagnostic dump. For the "z" key, the value is tried as raw bytes and then as a
            // nested object. Each attempt that fails with BinsonFormatException is logged, and the
            // other attempt still runs.
            Set<String> keys = binson.keySet();
            for (String key : keys) {
                LOGGER.error("key: {}", key);
                if ("z".equals(key)) {
                    try {
                        byte[] bytes = binson.getBytes(key);
                        LOGGER.error("bytes[]: {}", Hex.create(bytes));
                    } catch (BinsonFormatException be1) {
                        LOGGER.error("not bytes: {}", be1.getMessage());
                        LOGGER.trace("stacktrace: ", be1);
                    }
                    try {
                        Binson inner = binson.getObject(key);
                        byte[] bytes = inner.toBytes();
                        LOGGER.error("binson: {}", Hex.create(bytes));
                    } catch (BinsonFormatException be1) {
                        LOGGER.error("not object: {}", be1.getMessage());
                        LOGGER.trace("stacktrace: ", be1);
                    }
                }
            }
            // After logging, the original exception is always wrapped as the cause, so callers see
            // one exception type whatever went wrong.
            throw new ThingRpcRuntimeException("Failed to convert to binson", e);
        }
    }

    public static <T> T fromBinsonGeneral(Binson binson, Class<T> someClass) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {

        LOGGER.debug("fromBinsonGeneral: >>>>>>>>>>>>>>>>>>>>>>");
        logToClass(someClass);

        Class<?> builderClass = getBuilderClass(someClass);

        T t = null;
        if (null != builderClass) {
            t = fromBinsonWithBuilder(binson, someClass, builderClass);
        } else {
            t = fromBinsonWithoutBuilder(binson, someClass);
        }
        LOGGER.debug("fromBinsonGeneral: <<<<<<<<<<<<<<<<<<<<<<");
        return t;
    }

    /**
     * getConstructor finds only a public no-argument constructor; without one,
     * NoSuchMethodException is thrown. Each key maps to a setter, e.g. "name" to setName. Fields
     * with no key in the Binson keep whatever the constructor set.
     */
    private static <T> T fromBinsonWithoutBuilder(Binson binson, Class<T> someClass) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        T obj = someClass.getConstructor().newInstance();
        Map<String, Method> builderMethods = getBuilderMethods(obj.getClass(), "set");
        Set<String> binsonKeys = binson.keySet();

        for (String key : binsonKeys) {
            LOGGER.debug("  searching for '{}'", key);
            Method method = getMethodForKey("set", builderMethods, key);
            if (null == method) {
                LOGGER.debug("    method for key {} not found, ignoring: ", key);
            } else {
                invokeBuilderMethod(binson, obj, key, method);
            }
        }

        return obj;
    }

    private static <T> T fromBinsonWithBuilder(Binson binson, Class<T> someClass, Class<?> builderClass) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
        String withPrefix = getWithPrefix(builderClass);
        String buildMethod = getBuildMethod(builderClass);
        Map<String, Method> builderMethods = getBuilderMethods(builderClass, withPrefix);
        Object builderInstance = getBuilderInstance(someClass, builderClass);

        Set<String> binsonKeys = binson.keySet();

        for (String key : binsonKeys) {
            LOGGER.debug("  searching for '{}'", key);
            // With prefix "with", key "toName" looks up "withToName". With an empty prefix, the
            // key itself is the method name.
            Method method = getMethodForKey(withPrefix, builderMethods, key);
            if (null == method) {
                LOGGER.debug("    method for key {} not found, ignoring: ", key);
            } else {
                invokeBuilderMethod(binson, builderInstance, key, method);
            }
        }

        LOGGER.debug("  builder: {}", builderInstance.getClass().getName());
        LOGGER.debug("  builder class: {}", builderClass.getName());
        LOGGER.debug("  builder method: {}", buildMethod);

        // getMethod sees only public methods, and the build method must take no parameters.
        final Method buildMethodInstance = builderClass.getMethod(buildMethod);
        Object obj = buildMethodInstance.invoke(builderInstance);

        LOGGER.debug("{}", obj.getClass().getName());

        return (T) obj;
    }

    /**
     * Only the first parameter type of the method decides which Binson getter reads the key. The
     * value is then passed as the only argument. A method expecting more arguments fails at invoke
     * with IllegalArgumentException.
     */
    private static void invokeBuilderMethod(
        Binson binson, Object target, String key, Method method)
            throws IllegalAccessException, InvocationTargetException {
        Class<?> parameterType = method.getParameterTypes()[0];
        LOGGER.debug("    parameterType: {}", parameterType.getSimpleName());

        if (String.class == parameterType) {
            String str = binson.getString(key);
            method.invoke(target, str);
        } else if (Long.class == parameterType
                || long.class == parameterType) {
            // Binson integers come back as long, so long and Long parameters take the value
            // directly.
            method.invoke(target, binson.getInteger(key));
        } else if (Integer.class == parameterType
                || int.class == parameterType) {
            // Binson integers are 64-bit and the cast keeps only the low 32 bits. For example,
            // 4294967297 arrives as 1.
            method.invoke(target, (int) binson.getInteger(key));
        } else if (Double.class == parameterType
                || double.class == parameterType) {
            method.invoke(target, binson.getDouble(key));
        } else if (Boolean.class == parameterType
                || boolean.class == parameterType) {
            method.invoke(target, binson.getBoolean(key));
        } else if (byte[].class == parameterType) {
            // If the key holds a nested Binson object instead of bytes, that object's serialized
            // bytes are passed in its place.
            try {
                method.invoke(target, binson.getBytes(key));
            } catch (BinsonFormatException e) {
                LOGGER.warn("    trying with binson.getObject({}) instead of binson.getBytes({})", key, key);
                method.invoke(target, binson.getObject(key).toBytes());
            }
        } else if (IString.class == parameterType) {
            LOGGER.trace("    >>>> from Binson to IString");
            // An IString travels as a flat string array of alternating language and value entries;
            // binsonToIString checks the shape and rebuilds it.
            method.invoke(target, binsonToIString(binson.getArray(key)));
            LOGGER.trace("    <<<< from Binson to IString");
        } else if (Binson.class == parameterType) {
            method.invoke(target, binson.getObject(key));
            LOGGER.debug("    key: {}, BINSON", key);
        } else if (List.class == parameterType
            || Collection.class == parameterType
        ) {

            // The list's element class is read from the generic parameter type, e.g. a
            // List<String> parameter gives String.class.
            Type type = method.getGenericParameterTypes()[0];
            Class<?> parameterizedType = null;
            if (type instanceof ParameterizedType) {
                ParameterizedType paramType = (ParameterizedType) type;
                parameterizedType = (Class) paramType.getActualTypeArguments()[0];
            }

            BinsonArray binsonArray = binson.getArray(key);
            List<Object> list = new ArrayList<>();

            // getInterfaces returns only interfaces the class declares directly. An element class
            // that gets ThingRpcSerializable through a superclass or a subinterface is therefore
            // not decoded recursively here.
            boolean thingSerialized = false;
            Class<?>[] thingSerializableClasses = parameterizedType.getInterfaces();
            for (Class<?> thingSerializable : thingSerializableClasses) {
                if (thingSerializable == ThingRpcSerializable.class) {
                    thingSerialized = true;
                    break;
                }
            }

            if (null != parameterizedType) {
                for (int i = 0; i < binsonArray.size(); i++) {
                    if (thingSerialized) {
                        list.add(fromBinson2(binsonArray.getObject(i), parameterizedType));
                    } else if (parameterizedType == String.class) {
                        list.add(binsonArray.getString(i));
                    } else if (parameterizedType == Long.class
                            || parameterizedType == long.class
                            || parameterizedType == Integer.class
                            || parameterizedType == int.class) {
                        // Long, long, Integer and int element types are all read with getInteger.
                        list.add(binsonArray.getInteger(i));
                    } else if (parameterizedType == Double.class) {
                        list.add(binsonArray.getDouble(i));
                    } else if (parameterizedType == byte[].class) {
                        list.add(binsonArray.getBytes(i));
                    } else {
                        LOGGER.warn("    unknown type: {}", parameterizedType);
                    }
                }
            }
            LOGGER.debug(" >>>   adding List<{}> with {} elements", parameterizedType.getSimpleName(), list.size());
            // An empty Binson array yields an empty list, and the method is still invoked.
            method.invoke(target, list);
        } else if (Object.class == parameterType) {
            // A parameter typed Object receives the nested Binson object unchanged, with no
            // further conversion.
            LOGGER.debug("    >>> parameter type == Object, storing raw Binson");
            method.invoke(target, binson.getObject(key));
        } else {
            // Other parameter types are decoded recursively only when they directly declare
            // ThingRpcSerializable. Otherwise the key is logged as an error and the method is not
            // called.
            boolean thingBinsonSerializable = false;
            Class<?>[] classes = parameterType.getInterfaces();
            for (Class<?> c : classes) {
                LOGGER.debug("    iface: {}", c.getSimpleName());
                if (c == ThingRpcSerializable.class) {
                    thingBinsonSerializable = true;
                    break;
                }
            }
            if (thingBinsonSerializable) {
                Object ob = fromBinson2(binson.getObject(key), parameterType);
                LOGGER.debug("    response: {} ", ob.getClass().getSimpleName());
                LOGGER.debug("    about to invoke {}({}, {})", method.getName(), key, ob.getClass().getSimpleName());
                LOGGER.debug("    casting to: {}", ob.getClass().getName());
                method.invoke(target, ob);
            } else {
                LOGGER.error("    failed to process key {} with parameterType {}", key, parameterType.getName());
            }
        }
    }

    private static Method getMethodForKey(String withPrefix, Map<String, Method> builderMethods, String key) {
        if (withPrefix.isEmpty()) {
            return builderMethods.get(key);
        } else {
            return builderMethods.get(withPrefix + StringUtils.capitalize(key));
        }
    }

    private static String getWithPrefix(Class<?> builderClass) {

        JsonPOJOBuilder annotation = builderClass.getAnnotation(JsonPOJOBuilder.class);
        String withPrefix = "with";
        if (null != annotation) {
            withPrefix = annotation.withPrefix();
            LOGGER.debug("  withPrefix: {}", withPrefix);
        }
        return withPrefix;
    }

    private static String getBuildMethod(Class<?> builderClass) {

        JsonPOJOBuilder annotation = builderClass.getAnnotation(JsonPOJOBuilder.class);
        String buildMethodName = "build";
        if (null != annotation) {
            buildMethodName = annotation.buildMethodName();
            LOGGER.debug("  buildMethod: {}", buildMethodName);
        }
        return buildMethodName;
    }

    /**
     * Looks on someClass for a public no-argument method returning builderClass, such as a static
     * builder() factory. Invoking it with someClass as the receiver works because the receiver is
     * ignored for static methods. If several methods match, the last one in getMethods order wins.
     * With no match, the builder's own no-argument constructor is used instead.
     */
    private static <T> Object getBuilderInstance(Class<T> someClass, Class<?> builderClass) throws InvocationTargetException, IllegalAccessException, InstantiationException {

        Object builderInstance = null;
        Method[] declaredMethods = someClass.getMethods();
        for (Method method : declaredMethods) {
            Class<?> returnType = method.getReturnType();
            if (returnType == builderClass && method.getParameterTypes().length == 0) {
                // static!
                builderInstance = method.invoke(someClass);
            }
        }
        if (null == builderInstance) {
            builderInstance = builderClass.newInstance();
        }
        return builderInstance;
    }

    /**
     * Maps method names to public methods that take at least one parameter and whose names start
     * with the prefix. Object's own methods are excluded by name. An empty prefix admits every
     * method that has parameters. Overloads share a name, so only one of them keeps its entry in
     * the map.
     */
    private static Map<String, Method> getBuilderMethods(Class<?> someClass, String prefix) {

        String[] excludedMethodNames = { "equals", "getClass", "hashCode", "notify", "notifyAll", "toString", "wait" };
        Set<String> excludedMethodNamesSet = new TreeSet<>(Arrays.asList(excludedMethodNames));
        Map<String, Method> methodMap = new HashMap<>();
        Method[] methods = someClass.getMethods();
        for (Method method1 : methods) {
            if (!excludedMethodNamesSet.contains(method1.getName()) &&
                    method1.getName().startsWith(prefix) &&
                    method1.getParameterTypes().length > 0
            ) {
                LOGGER.debug("  {}", method1.getName());
                LOGGER.debug("   > {}", method1.getParameterTypes()[0]);
                methodMap.put(method1.getName(), method1);
            }
        }
        return methodMap;
    }

    private static <T> Class<?> getBuilderClass(Class<T> someClass) {

        JsonDeserialize anno = someClass.getAnnotation(JsonDeserialize.class);

        if (anno != null) {
            Class<?> builderClass = anno.builder();
            return builderClass;
        }
        return null;
    }

    /**
     * Logs only; the field list is not used for the conversion.
     */
    private static <T> void logToClass(Class<T> someClass) {

        LOGGER.debug("  Class: {}", someClass.getName());
        Field[] clsFields = someClass.getDeclaredFields();
        for (Field field : clsFields) {
            LOGGER.debug("  field: {} : {}", field.getName(), field.getType().getName());
        }
    }

    public static Binson toBinsonGeneral(Object obj) {

        Binson binson = new Binson();

        LOGGER.debug("toBinsonGeneral: >>>>>>>>>>>>>>>>>>>>>>>>>>>");
        LOGGER.debug("  CLASS: {}", obj.getClass().getName());

        Annotation[] annotations = obj.getClass().getDeclaredAnnotations();
        for (Annotation a : annotations) {
            LOGGER.debug("  >> annotation: {}", a.getClass().getSimpleName());
        }
        Annotation[] annotations2 = obj.getClass().getSuperclass().getDeclaredAnnotations();
        for (Annotation a : annotations2) {
            LOGGER.debug("  >> (super) annotation: {}", a.getClass().getSimpleName());
        }

        for (Field field : obj.getClass().getDeclaredFields()) {
            Annotation[] declaredAnnotations = field.getDeclaredAnnotations();
            for (Annotation a : declaredAnnotations) {
                LOGGER.debug("  >> field decl {} : {}", field.getName(), a.getClass().getSimpleName());
            }

            JsonProperty jsonAnnotation = field.getAnnotation(JsonProperty.class);
            if (null != jsonAnnotation) {
                String value = jsonAnnotation.value();
                LOGGER.debug("  >> field {} : {}", field.getName(), value);
            } else {
                LOGGER.debug("  >> field {}", field.getName());
            }
        }

        Method[] methods = obj.getClass().getMethods();
        for (Method method : methods) {
            if (method.getParameterTypes().length > 0) {
                continue;
            }
            try {
                String key = null;

                JsonProperty jsonAnnotation = method.getAnnotation(JsonProperty.class);
                JsonIgnore jsonIgnore = method.getAnnotation(JsonIgnore.class);

                Class<?> returnType = method.getReturnType();

                if (null != jsonIgnore) {
                    LOGGER.debug("  >> method: {}, JsonIgnore annotation found, skipping", method.getName());
                } else {

                    if (null != jsonAnnotation) {

                        String value = jsonAnnotation.value();
                        LOGGER.debug("  >> method: {} : json property value: {}", method.getName(), value);
                        if (value.isEmpty()) {
                            // An empty @JsonProperty value falls back to the method name. For
                            // example, getToName() gives "toName" and size() gives "size".
                            if (method.getName().startsWith("get")) {
                                key = StringUtils.uncapitalize(method.getName().substring(3));
                            } else {
                                key = StringUtils.uncapitalize(method.getName());
                            }
                        } else {
                            key = value;
                        }
                    } else if (method.getName().startsWith("get") && !method.getName().endsWith("Class")) { // avoid Object.getClass
                        key = StringUtils.uncapitalize(method.getName().substring(3));
                    } else if (method.getName().startsWith("is")) {
                        key = StringUtils.uncapitalize(method.getName().substring(2));
                    }

                    if (null != key) {

                        // The method is invoked only once a key has been decided, so methods that
                        // map to no key are never called.
                        Object ob = method.invoke(obj);
                        LOGGER.debug("     method: {}, key: {}, object: {}", method.getName(), key, ob);

                        if (null != ob) {
                            if (String.class == returnType) {
                                binson.put(key, (String) ob);
                                LOGGER.debug("     added string: {}", ob);
                            } else if (long.class == returnType || Long.class == returnType) {
                                binson.put(key, (long) ob);
                                LOGGER.debug("     added long: {}", ob);
                            } else if (int.class == returnType || Integer.class == returnType) {
                                binson.put(key, (int) ob);
                                LOGGER.debug("     added int: {}", ob);
                            } else if (byte[].class == returnType) {
                                binson.put(key, (byte[]) ob);
                                LOGGER.debug("     added byte[]: {}", Hex.create((byte[]) ob));
                            } else if (List.class == returnType) {
                                BinsonArray myArr = new BinsonArray();
                                List<Object> list = (List<Object>) ob;
                                for (Object obElem : list) {
                                    Class<?> c = obElem.getClass();
                                    LOGGER.debug("    processing element: {}, class: {}", obElem, c.getSimpleName());
                                    if (String.class == c) {
                                        myArr.add((String) obElem);
                                    } else if (Long.class == c) {
                                        myArr.add((long) obElem);
                                    } else if (byte[].class == c) {
                                        myArr.add((byte[]) obElem);
                                    } else {
                                        myArr.add(toBinson((ThingRpcSerializable) obElem));
                                    }
                                }
                                binson.put(key, myArr);
                                LOGGER.debug("     added array");
                            } else if (boolean.class == returnType || Boolean.class == returnType) {
                                binson.put(key, (boolean) ob);
                                LOGGER.debug("     added boolean: {}", ob);
                            } else if (Binson.class == returnType) {
                                binson.put(key, (Binson) ob);
                                LOGGER.debug("     added binson");
                            } else if (Object.class == returnType) {
                                // A getter declared as returning Object is encoded through
                                // toBinson's type dispatch. Its own failures are logged, and the
                                // key is then omitted.
                                LOGGER.debug("    >> processing object: {}", ob.getClass().getSimpleName());
                                try {
                                    binson.put(key, toBinson(ob));
                                    LOGGER.debug("     added {}", key);
                                } catch (Exception e) {
                                    LOGGER.error("  failed to process: {}", ob.getClass().getName());
                                }
                            } else {
                                // For any other return type, the loop over the declared return
                                // type's interfaces only logs. Encoding happens only when the
                                // value's runtime class directly declares ThingRpcSerializable.
                                LOGGER.debug("  processing: {}, returnType: {}", ob, returnType);
                                Class<?>[] classes = returnType.getInterfaces();
                                for (Class<?> c : classes) {
                                    LOGGER.debug("    returnType implements: {}", c);
                                }
                                classes = ob.getClass().getInterfaces();
                                for (Class<?> c : classes) {
                                    LOGGER.debug("    interface: {} : {}", c, ThingRpcSerializable.class == c);
                                    if (ThingRpcSerializable.class == c) {
                                        try {
                                            binson.put(key, toBinson(ob));
                                            LOGGER.debug("    added {}", key);
                                        } catch (Exception e) {
                                            LOGGER.error("    failed to process: {}", ob.getClass().getName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to convert to binson: ", e);
            }
        }
        LOGGER.debug("toBinsonGeneral: <<<<<<<<<<<<<<<<<<<<<<<<<<<");
        return binson;
    }

    /**
     * Chooses among the p-array, thing-permission list and i-string encoders by runtime type, and
     * returns null for any other ThingRpcSerializable.
     */
    public static BinsonArray toBinsonArray(ThingRpcSerializable thingRpcSerializable) {
        if (thingRpcSerializable instanceof GlobalPermissionSet) {
            return toBinsonArray((GlobalPermissionSet) thingRpcSerializable);
        } else if (thingRpcSerializable instanceof ThingPermissions) {
            return toBinsonArray((ThingPermissions) thingRpcSerializable);
        } else if (thingRpcSerializable instanceof IString) {
            return toBinsonArray((IString) thingRpcSerializable);
        }
        return null;
    }

    /**
     * "i" is written as a long and must be present. The payload "z" is normally encoded through
     * toBinson. If that throws BinsonFormatException, the raw value is stored with putValue
     * instead. "x", "c" and "o" are written only when non-null.
     */
    private static Binson toBinson(ThingRpcThingMessage thingMessage) {
        Binson binson = new Binson();
        binson.put("i", thingMessage.getI().longValue());
        try {
            binson.put("z", BinsonFactory.toBinson(thingMessage.getZ()));
        } catch (BinsonFormatException e) {
            LOGGER.debug("Failed to convert {} to binson, adding as value",
                thingMessage.getZ().getClass().getSimpleName());
            binson.putValue("z", thingMessage.getZ());
        }
        if (thingMessage.getX() != null) {
            binson.put("x", thingMessage.getX());
        }
        if (thingMessage.getC() != null) {
            binson.put("c", thingMessage.getC());
        }
        if (thingMessage.getO() != null) {
            binson.put("o", thingMessage.getO());
        }
        return binson;
    }

    /**
     * A null payload is written as an empty object, so "z" is always present in a request. Unlike
     * a thing message, a request carries no "x".
     */
    private static Binson toBinson(ThingRpcRequest request) {
        Binson binson = new Binson();
        binson.put("i", request.getI().longValue());
        if (null == request.getZ()) {
            binson.put("z", new Binson());
        } else {
            binson.put("z", BinsonFactory.toBinson(request.getZ()));
        }
        if (request.getC() != null) {
            binson.put("c", request.getC());
        }
        if (request.getO() != null) {
            binson.put("o", request.getO());
        }
        return binson;
    }

    /**
     * Writes the fixed version tag "v2" and the chain as an array of byte arrays in list order.
     * fromBinson(Binson, Class<SignedChain>) reads this shape back.
     */
    private static Binson toBinson(SignedChain signedChain) {
        return new Binson()
            .put("A", "v2")
            .put("ch", byteArrayListToBinson(signedChain.getChain()));
    }

    /**
     * Field keys here must match the ones fromBinson(SaltSignature, Binson, Class) reads back.
     * That decoder expects "a" to hold exactly one byte and rebuilds "p" as a p-array. The
     * signature is not part of this encoding.
     */
    private static Binson toBinson(Delegation delegation) {
        return new Binson()
            .put("a", delegation.getReDelegationLimit())
            .put("fr", delegation.getFrom())
            .put("n", delegation.getNonce().longValue())
            .put("tc", delegation.getTimeConstraint().toBytes())
            .put("to", delegation.getTo())
            .put("tn", delegation.getToName())
            .put("p", BinsonFactory.toBinsonArray(delegation.getPermissionSet()));
    }

    /**
     * id is stored as given, while name and doc are each stored as an array through the
     * toBinsonArray overloads.
     */
    private static Binson toBinson(ThingPermission thingPermission) {
        return new Binson()
            .put("id", thingPermission.id())
            .put("name", toBinsonArray(thingPermission.name()))
            .put("doc", toBinsonArray(thingPermission.doc()));
    }

    /**
     * The p-array mixes raw byte arrays for THING items with strings for TP items, in item order.
     * Items of any other type are skipped silently.
     */
    private static BinsonArray toBinsonArray(GlobalPermissionSet globalPermissionSet) {
        BinsonArray binsonArray = new BinsonArray();
        for (GlobalPermissionSet.PArrayItem item : globalPermissionSet.getpArray()) {
            switch (item.type) {
                case THING:
                    // add binary directly
                    binsonArray.add((byte[]) item.getData());
                    break;
                case TP:
                    binsonArray.add((String) item.getData());
                    break;
                default:
                    break;
            }
        }
        return binsonArray;
    }

    private static BinsonArray toBinsonArray(ThingPermissions thingPermissions) {
        BinsonArray binsonArray = new BinsonArray();
        for (ThingPermission tp : thingPermissions.getPermissions()) {
            binsonArray.add(toBinson(tp));
        }
        return binsonArray;
    }

    /**
     * One string element per entry, in array order.
     */
    private static BinsonArray toBinsonArray(String[] str) {
        BinsonArray binsonArray = new BinsonArray();
        for (String s : str) {
            binsonArray.add(s);
        }
        return binsonArray;
    }

    /**
     * Flattens the i-string into language/value pairs, e.g. en/"Read" becomes ["en", "Read"]. The
     * values array must be at least as long as the languages array. binsonToIString performs the
     * reverse.
     */
    private static BinsonArray toBinsonArray(IString str) {
        BinsonArray binsonArray = new BinsonArray();
        String[] langs = str.getLanguages();
        String[] values= str.getValues();
        for (int i = 0; i < langs.length; i++) {
            binsonArray.add(langs[i]);
            binsonArray.add(values[i]);
        }
        return binsonArray;
    }

    /**
     * The Class argument only selects this overload. Field "a" must be exactly one byte, and the
     * mask 0xF0 rejects any value with a bit above the low four set. For example, 0x05 gives a
     * re-delegation limit of 5, while 0x15 is rejected. The remaining low nibble, 0 to 15, becomes
     * the limit.
     */
    public static Delegation fromBinson(SaltSignature signature, Binson binson, Class<Delegation> something) {

        byte[] a = binson.getBytes("a");
        if (a.length != 1) {
            throw new BinsonFormatException("a-field is 1 byte, is " + a.length + " bytes");
        }
        int val = Bytes.unsigned(a[0]);
        if ((val & 0xF0) != 0) {
            throw new IllegalArgumentException("invalid a-field, bit 4-8 not 0");
        }

        // The p-array is decoded strictly by fromBinson(BinsonArray). A malformed element aborts
        // the whole delegation.
        BinsonArray p = binson.getArray("p");
        return Delegation.builder()
            .reDelegationLimit(val & 0xF)
            .signature(signature)
            .from(binson.getBytes("fr"))
            .to(binson.getBytes("to"))
            .toName(binson.getString("tn"))
            .nonce(binson.getInteger("n"))
            .tc(TimeConstraint.fromBytes(binson.getBytes("tc")))
            .permissionSet(fromBinson(p))
            .build();
    }

    /**
     * Requires an even size of at least two, with strings only. For example, ["en", "Read", "sv",
     * "Läs"] gives two language pairs, while sizes 0 or 3 are rejected. Every element is checked
     * before building, so a bad array never produces a partial IString.
     */
    private static IString binsonToIString(BinsonArray binsonArray) {
        if (binsonArray.size() < 2 || binsonArray.size() % 2 != 0) {
            throw new IllegalArgumentException("bad Binson array size, " + binsonArray.size());
        }

        for (int i = 0; i < binsonArray.size(); i++) {
            if (!binsonArray.isString(i)) {
                throw new IllegalArgumentException("Binson array contains non-string, index " + i);
            }
        }

        IString.Builder builder = IString.builder();
        for (int i = 0; i < binsonArray.size() / 2; i++) {
            builder.put(binsonArray.getString(2 * i), binsonArray.getString(2 * i + 1));
        }
        return builder.build();
    }

    /**
     * Decodes the p-array in order. Non-empty byte arrays become things, non-empty strings become
     * TPs, and any other element type is rejected with its index. An empty array gives an empty
     * permission set.
     */
    private static GlobalPermissionSet fromBinson(BinsonArray binsonArray) {

        GlobalPermissionSet.Builder builder = GlobalPermissionSet.builder();
        for (int i = 0; i < binsonArray.size(); i++) {
            if (binsonArray.isBytes(i)) {
                byte[] data = binsonArray.getBytes(i);
                if (data.length < 1) {
                    throw new BinsonFormatException("bad p-array");
                }
                builder.thing(data);
            } else if (binsonArray.isString(i)) {
                String str = binsonArray.getString(i);
                if (str.length() == 0) {
                    throw new BinsonFormatException("bad p-array, empty hp string as hpName");
                }
                builder.tp(str);
            } else {
                throw new BinsonFormatException("bad p-array index " + i + ", not one of bytes/string");
            }
        }
        return builder.build();
    }

    /**
     * Validation against SIGNED_CHAIN_SCHEMA runs first, checking field presence and types. After
     * that, the version must be exactly "v2" and the chain must hold at least one element. Each
     * element is read as bytes and added in array order.
     */
    public static SignedChain fromBinson(Binson binson, Class<SignedChain> something) {

        binson.validate(SIGNED_CHAIN_SCHEMA);
        String version = binson.getString("A");
        if (!"v2".equals(version)) {
            throw new IllegalArgumentException("unsupported delegation version, " + version);
        }
        BinsonArray chain = binson.getArray("ch");

        if (chain.size() == 0) {
            throw new IllegalArgumentException("empty chain not allowed");
        }

        SignedChain.Builder builder = SignedChain.builder();
        for (int i = 0; i < chain.size(); i++) {
            builder.add(chain.getBytes(i));
        }
        return builder.build();
    }

    /**
     * Builds DELEGATION_SCHEMA by encoding a sample delegation with 32-byte from, to and thing
     * keys and a two-TP permission set. The differing first bytes only keep the sample arrays
     * apart.
     */
    private static Binson delegationSchema() {
        byte[] dummy = new byte[32];
        byte[] from = new byte[32];
        byte[] to = new byte[32];
        dummy[0] = (byte) 3;
        from[0] = (byte) 1;
        to[0] = (byte) 2;
        Binson binson = toBinson(Delegation.builder()
            .from(from)
            .to(to)
            .toName("Bob")
            .tc(TimeConstraint.createUntil(new MyTimeResolver().resolve("2019-01-01")))
            .permissionSet(GlobalPermissionSet.builder()
                .thing(dummy)
                .tp("write")
                .tp("log")
                .build())
            .build());
        // Each "-info" entry sits next to the field it documents and holds a human-readable
        // description.
        binson.put("a-info", Spec.create("One byte where lowest 4 bits are redelegation limit."));
        binson.put("fr-info", Spec.create("From, the key holder who creates the delegation."));
        binson.put("n-info", Spec.create("A nonce, e.g. a sequence number or timestamp."));
        binson.put("tc-info", Spec.create("Time-constraint, special binary format, see Thing RPC Specification."));
        binson.put("to-info", Spec.create("To, the receiver of the delegation."));
        binson.put("tn-info", Spec.create("To name, the name of the reciever according to the creator of the delegation."));
        binson.put("p-info", Spec.create("A p-array that defines the permission set (TPs) of the delegation."));
        return binson;
    }

    /**
     * This schema is what fromBinson validates signed chains against, so its field names and value
     * types decide what decoding accepts. The two short signatures are placeholder content.
     */
    private static Binson signedChainSchema() {

        byte[] sig1 = new byte[10];
        sig1[0] = (byte) 1;
        byte[] sig2 = new byte[10];
        sig2[0] = (byte) 2;
        BinsonArray chain = new BinsonArray()
            .add(sig1)
            .add(sig2);

        return new Binson()
            .put("A", "v2")
            .put("A-info", Spec.create("Type and version, 'v2' for the current version."))
            .put("ch", chain)
            .put("ch-info", Spec.create("An array of signed delegations. Dummy data is used in the example."));
    }

    /**
     * Encodes a sample permission, then adds "-info" descriptions to a copy. As a self-check, the
     * plain encoding must validate against that augmented copy. If it does not, class
     * initialization fails with an AssertionError.
     */
    private static Binson thingPermissionSchema() {
        Binson binson = toBinson(ThingPermission.builder()
            .id("read")
            .name(IString.en("Read"))
            .doc(IString.en("Permission to read the state."))
            .build());
        // The copy keeps the original sample free of "-info" keys, which the self-check below
        // relies on.
        Binson schema = binson.copy();

        schema.put("doc-info", Spec.create("For-user i-string describing the permission."));
        schema.put("id-info", Spec.create("Name of the thing permission."));
        schema.put("name-info", Spec.create("For-user i-string name of the permission."));

        // sanity test
        try {
            binson.validate(schema);
            return schema;
        } catch (BinsonFormatException e) {
            throw new AssertionError("should not happen");
        }
    }

    /**
     * Wraps THING_PERMISSION_SCHEMA as the array's single element. It runs during static
     * initialization, so that field must already be assigned.
     */
    private static BinsonArray thingPermissionsArraySchema() {
        BinsonArray array = new BinsonArray()
            .add(THING_PERMISSION_SCHEMA);
        return array;
    }

    /**
     * Copies each byte array into the Binson array, keeping list order; this is used for the
     * signed chain's "ch" field.
     */
    private static BinsonArray byteArrayListToBinson(List<byte[]> byteArrayList) {
        BinsonArray binsonArray = new BinsonArray();
        for (byte[] data : byteArrayList) {
            binsonArray.add(data);
        }
        return binsonArray;
    }
}
