// Reflection helper of the in-memory Realm stand-in (the app runs on the JVM, where Realm's native
// core cannot load): finds a model's stored fields and primary key and reads and writes them.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in knows about one model class: every non-static, non-transient field declared
 * on the class or a superclass below RealmObject (a subclass field hides a superclass field of the
 * same name), the @PrimaryKey field if any, and which fields are RealmLists or links to other
 * models.
 */
final class ModelInfo {

    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<Class<?>, ModelInfo>();

    /** Stands in for a null primary key value in the store's key maps. */
    static final Object NULL_KEY = new Object();

    final Class<?> type;
    final String name;
    final Field primaryKey;
    final List<Field> listFields;
    final List<Field> linkFields;
    private final Map<String, Field> fields;

    private ModelInfo(Class<?> type) {
        this.type = type;
        this.name = type.getSimpleName();
        Map<String, Field> found = new LinkedHashMap<String, Field>();
        List<Field> lists = new ArrayList<Field>();
        List<Field> links = new ArrayList<Field>();
        Field key = null;
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || found.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                found.put(field.getName(), field);
                if (RealmList.class.isAssignableFrom(field.getType())) {
                    lists.add(field);
                } else if (RealmObject.class.isAssignableFrom(field.getType())) {
                    links.add(field);
                }
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    if (key != null) {
                        throw new IllegalArgumentException("A class can only have one @PrimaryKey: " + type.getName());
                    }
                    key = field;
                }
            }
        }
        this.fields = Collections.unmodifiableMap(found);
        this.primaryKey = key;
        this.listFields = Collections.unmodifiableList(lists);
        this.linkFields = Collections.unmodifiableList(links);
    }

    /**
     * The info of a concrete RealmObject subclass.
     *
     * @throws IllegalArgumentException for null, RealmObject itself, abstract classes and classes
     *         that do not extend RealmObject.
     */
    static ModelInfo of(Class<?> type) {
        if (type == null) {
            throw new IllegalArgumentException("Null class is not part of the schema for this Realm.");
        }
        ModelInfo info = CACHE.get(type);
        if (info == null) {
            if (!RealmObject.class.isAssignableFrom(type) || Modifier.isAbstract(type.getModifiers())) {
                throw new IllegalArgumentException("Class '" + type.getName()
                        + "' is not part of the schema for this Realm.");
            }
            info = new ModelInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    /** Every stored field, in declaration order (subclass first). */
    Iterable<Field> fields() {
        return fields.values();
    }

    /**
     * The stored field called fieldName.
     *
     * @throws IllegalArgumentException if the class has no such field.
     */
    Field field(String fieldName) {
        Field field = fields.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' not found in class '"
                    + name + "'.");
        }
        return field;
    }

    /** A new instance made with the no-argument constructor, field initialisers applied. */
    Object newInstance() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName()
                    + "; a model needs a no-argument constructor", e);
        }
    }

    /** Gives every null RealmList field an empty list, as Realm's managed objects never hold null lists. */
    void initLists(Object object) {
        for (Field field : listFields) {
            if (get(object, field) == null) {
                set(object, field, new RealmList<Object>());
            }
        }
    }

    /**
     * The value to store in the primary key field for value: numbers are converted to the field's
     * integer width, strings are kept.
     *
     * @throws IllegalArgumentException when the value does not fit the field.
     */
    Object primaryKeyValue(Object value) {
        Class<?> t = primaryKey.getType();
        if (value == null) {
            if (t.isPrimitive()) {
                throw new IllegalArgumentException("Primary key field '" + primaryKey.getName() + "' of '" + name
                        + "' cannot be null.");
            }
            return null;
        }
        if (t == String.class && value instanceof String) {
            return value;
        }
        if (isIntegral(t) && isIntegral(value.getClass())) {
            long v = ((Number) value).longValue();
            if (t == int.class || t == Integer.class) {
                return Integer.valueOf((int) v);
            }
            if (t == long.class || t == Long.class) {
                return Long.valueOf(v);
            }
            if (t == short.class || t == Short.class) {
                return Short.valueOf((short) v);
            }
            return Byte.valueOf((byte) v);
        }
        throw new IllegalArgumentException("Primary key field '" + primaryKey.getName() + "' of '" + name
                + "' is of type " + t.getSimpleName() + ", not " + value.getClass().getSimpleName() + ".");
    }

    /** The store's map key for a primary key value: integers of every width compare equal. */
    static Object keyOf(Object primaryKeyValue) {
        if (primaryKeyValue == null) {
            return NULL_KEY;
        }
        if (primaryKeyValue instanceof Number) {
            return Long.valueOf(((Number) primaryKeyValue).longValue());
        }
        return primaryKeyValue;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The element class of a RealmList field, or null when the field is a raw RealmList. */
    static Class<?> elementType(Field listField) {
        Type generic = listField.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    static boolean isIntegral(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class;
    }

    static boolean isFloating(Class<?> t) {
        return t == double.class || t == Double.class || t == float.class || t == Float.class;
    }

    static boolean isBoolean(Class<?> t) {
        return t == boolean.class || t == Boolean.class;
    }

    static boolean isNumeric(Class<?> t) {
        return isIntegral(t) || isFloating(t);
    }

    /**
     * Orders two stored values of one field: null first, numbers by value (integers of any width
     * compare exactly with each other), then the natural order of strings, booleans and dates.
     */
    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isIntegral(x.getClass()) && isIntegral(y.getClass())) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with "
                + b.getClass().getSimpleName());
    }

    /** Equality of two stored values: numbers by value, anything else with equals. */
    static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a.equals(b);
    }
}
