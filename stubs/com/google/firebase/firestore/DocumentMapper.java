/* Stand-in for Firestore's class mapping: turns objects into document values (a bean's properties come from its
 * public getters getX/isX and public fields) and documents back into objects (a new object made with its no-arg
 * constructor; each field whose name is such a property is set through its setter, else through the Java field
 * of that name). Numbers are stored as long or double; Java arrays are refused both ways, as Firestore does. */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DocumentMapper {

    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) {
        Object value = toValue(object);
        if (!(value instanceof Map))
            throw new IllegalArgumentException(
                    "Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        return (Map<String, Object>) value;
    }

    static Object toValue(Object object) {
        if (object == null || object instanceof String || object instanceof Boolean) return object;
        // Short and Byte are accepted and stored as long here, whereas Firestore's own mapper
        // refuses numbers other than int, long, float and double.
        if (object instanceof Integer || object instanceof Long || object instanceof Short || object instanceof Byte)
            return ((Number) object).longValue();
        if (object instanceof Double || object instanceof Float) return ((Number) object).doubleValue();
        if (object.getClass().isArray())
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        Map<String, Object> map = new HashMap<>();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (!(entry.getKey() instanceof String))
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                map.put((String) entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (object instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) object) list.add(toValue(element));
            return list;
        }
        if (object instanceof Collection)
            throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
        // Enums, Date and the other types Firestore maps specially are not recognised here and are
        // read as beans.
        try {
            for (Map.Entry<String, Member> property : properties(object.getClass()).entrySet()) {
                Member member = property.getValue();
                map.put(property.getKey(), toValue(member instanceof Method ? ((Method) member).invoke(object)
                        : ((Field) member).get(object)));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not serialize object of class " + object.getClass().getName(), e);
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        return type.cast(convert(data, type));
    }

    /** The bean properties: public getters getX/isX and public fields, by Firestore's property name. */
    private static Map<String, Member> properties(Class<?> type) {
        // Annotations that Firestore honours, such as @Exclude and @PropertyName, are ignored
        // here.
        Map<String, Member> properties = new HashMap<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            String prefix = name.startsWith("get") ? "get" : name.startsWith("is") ? "is" : null;
            if (prefix != null && name.length() > prefix.length() && method.getParameterCount() == 0
                    && method.getReturnType() != void.class && !Modifier.isStatic(method.getModifiers())
                    && method.getDeclaringClass() != Object.class)
                properties.put(propertyName(name.substring(prefix.length())), method);
        }
        for (Field field : type.getFields())
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
                properties.put(field.getName(), field);
        return properties;
    }

    /** "Url" -> "url", "URLThumb" -> "urlthumb": the leading capitals are lowered. */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static Object convert(Object value, Class<?> target) {
        if (value == null || target == Object.class) return value;
        if (target == String.class || target == boolean.class || target == Boolean.class) {
            if (target == String.class ? value instanceof String : value instanceof Boolean) return value;
        } else if (target == int.class || target == Integer.class || target == long.class || target == Long.class) {
            if (value instanceof Long || value instanceof Double) {
                boolean isInt = target == int.class || target == Integer.class;
                double number = ((Number) value).doubleValue();
                if (isInt ? number < Integer.MIN_VALUE || number > Integer.MAX_VALUE
                        : number < Long.MIN_VALUE || number > Long.MAX_VALUE)
                    throw new RuntimeException("Could not deserialize object. Numeric value out of range: " + value);
                return isInt ? (Object) ((Number) value).intValue() : (Object) ((Number) value).longValue();
            }
        } else if (target == double.class || target == Double.class) {
            // A float target has no branch here and ends in the error below, while Firestore
            // converts the value to float.
            if (value instanceof Number) return ((Number) value).doubleValue();
        } else if (target.isArray()) {
            throw new RuntimeException(
                    "Could not deserialize object. Converting to Arrays is not supported, please use Lists instead");
        } else if (List.class.isAssignableFrom(target) || Map.class.isAssignableFrom(target)) {
            if (target.isInstance(value)) return value;
        } else if (value instanceof Map) {
            return toBean((Map<?, ?>) value, target);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + target.getSimpleName());
    }

    private static Object toBean(Map<?, ?> data, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<String, Member> properties = properties(type);
            // Keys with no matching property are skipped silently, while Firestore logs a warning
            // for them unless the class carries @IgnoreExtraProperties.
            for (Map.Entry<?, ?> entry : data.entrySet())
                if (properties.containsKey(entry.getKey())) set(bean, (String) entry.getKey(), entry.getValue());
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    /** Sets the property through its setter (any visibility, nearest class first), else through its field. */
    private static void set(Object bean, String name, Object value)
            throws IllegalAccessException, InvocationTargetException {
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass())
            for (Method method : type.getDeclaredMethods())
                if (method.getName().startsWith("set") && method.getParameterCount() == 1
                        && method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())
                        && name.equals(propertyName(method.getName().substring(3)))) {
                    method.setAccessible(true);
                    method.invoke(bean, convert(value, method.getParameterTypes()[0]));
                    return;
                }
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass())
            for (Field field : type.getDeclaredFields())
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, convert(value, field.getType()));
                    return;
                }
    }
}
