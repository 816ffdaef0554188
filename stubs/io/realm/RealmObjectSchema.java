// In-memory stand-in for Realm's RealmObjectSchema, so the app runs on the JVM, where Realm's
// native core cannot load. It records fields and the primary key a migration declares; stored
// objects are not touched.
package io.realm;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The recorded fields of one class in a RealmSchema.
 */
public class RealmObjectSchema {

    private static final Set<Class<?>> FIELD_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            String.class, byte[].class, Date.class,
            boolean.class, Boolean.class,
            byte.class, Byte.class, short.class, Short.class,
            int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class));

    private static final Set<Class<?>> PRIMARY_KEY_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            String.class, byte.class, Byte.class, short.class, Short.class,
            int.class, Integer.class, long.class, Long.class));

    private final String className;
    /** Field name to its type; a list field maps to RealmList. */
    private final Map<String, Class<?>> fields = new LinkedHashMap<String, Class<?>>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public synchronized boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    /**
     * Records a field of a simple type (String, numbers, boolean, Date, byte[]).
     *
     * @throws IllegalArgumentException for an empty name, a name already recorded or an unsupported
     *         type.
     */
    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        checkNewFieldName(fieldName);
        if (!FIELD_TYPES.contains(fieldType)) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName
                    + "(" + fieldType + ")");
        }
        fields.put(fieldName, fieldType);
        return this;
    }

    /**
     * Makes an existing String or integer field the primary key.
     *
     * @throws IllegalArgumentException if the field is not recorded or cannot be a key.
     * @throws IllegalStateException if the class already has a primary key.
     */
    public synchronized RealmObjectSchema addPrimaryKey(String fieldName) {
        Class<?> type = fields.get(fieldName);
        if (type == null) {
            throw new IllegalArgumentException("Field name '" + fieldName
                    + "' does not exist on schema for '" + className + "'");
        }
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key.");
        }
        if (!PRIMARY_KEY_TYPES.contains(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type
                    + " cannot be a primary key.");
        }
        primaryKey = fieldName;
        return this;
    }

    /**
     * Records a list of links to objects of objectSchema's class.
     */
    public synchronized RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNewFieldName(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Target schema of list field '" + fieldName
                    + "' must not be null");
        }
        fields.put(fieldName, RealmList.class);
        return this;
    }

    private void checkNewFieldName(String fieldName) {
        if (fieldName == null || fieldName.length() == 0) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }
}
