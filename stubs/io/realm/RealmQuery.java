// In-memory stand-in for Realm's RealmQuery, so the app runs on the JVM, where Realm's native core
// cannot load. Conditions are checked against the stored objects' fields by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

/**
 * Builds a filter over the stored objects of one class and runs it with findAll().
 *
 * Semantics follow Realm: consecutive conditions are AND-ed; or() splits the current group into
 * alternatives, and AND binds tighter (a.b.or().c means (a AND b) OR c); beginGroup()/endGroup()
 * are parentheses; not() negates the next condition or group. A field name may be a dotted path
 * through RealmList or link fields ("sheets.state"): such a condition holds if ANY object reached
 * through the path matches, and each condition picks its own object. Numbers compare by value
 * whatever their width. Field names and value types are checked when the condition is added.
 */
public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final ModelInfo info;
    /** Open groups, innermost first; the last is the whole query. */
    private final Deque<Group> groups = new ArrayDeque<Group>();
    private boolean pendingNot;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.info = ModelInfo.of(clazz);
        groups.push(new Group(false));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return compare(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return compare(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return compare(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return compare(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return compare(fieldName, Op.NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return compare(fieldName, Op.NOT_EQUAL, value);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, Op.GREATER, value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, Op.GREATER, value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, Op.GREATER_OR_EQUAL, value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, Op.GREATER_OR_EQUAL, value);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compare(fieldName, Op.LESS, value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compare(fieldName, Op.LESS, value);
    }

    /**
     * The field equals one of values (one condition, so a preceding not() negates all of it).
     *
     * @throws IllegalArgumentException for a null or empty array.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, (Object[]) values);
    }

    /** Negates the next condition or group. */
    public RealmQuery<E> not() {
        pendingNot = true;
        return this;
    }

    public RealmQuery<E> or() {
        Group group = groups.peek();
        if (pendingNot || group.last().isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        group.alternatives.add(new ArrayList<Node>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(pendingNot));
        pendingNot = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Unbalanced endGroup(): no group is open");
        }
        Group group = groups.peek();
        group.checkComplete();
        groups.pop();
        groups.peek().last().add(group);
        return this;
    }

    /**
     * The stored objects that match, in storage order. The list is a snapshot: later writes do not
     * add or remove entries, though the objects in it are the stored ones and show field changes.
     */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing a closing parenthesis: endGroup() was not called");
        }
        Group root = groups.peek();
        root.checkComplete();
        List<E> matches = new ArrayList<E>();
        for (Object row : realm.store.snapshot(clazz)) {
            if (root.test(row)) {
                matches.add(clazz.cast(row));
            }
        }
        return new RealmResults<E>(realm, clazz, matches);
    }

    private RealmQuery<E> compare(String fieldName, Op op, Object value) {
        Path path = new Path(info, fieldName);
        path.checkValue(value, op != Op.EQUAL && op != Op.NOT_EQUAL);
        return add(new Condition(path, op, new Object[] {value}));
    }

    private RealmQuery<E> in(String fieldName, Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        Path path = new Path(info, fieldName);
        for (Object value : values) {
            path.checkValue(value, false);
        }
        return add(new Condition(path, Op.IN, values.clone()));
    }

    private RealmQuery<E> add(Node node) {
        if (pendingNot) {
            node = new Negation(node);
            pendingNot = false;
        }
        groups.peek().last().add(node);
        return this;
    }

    private enum Op {
        EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, IN
    }

    private interface Node {
        boolean test(Object row);
    }

    /** Alternatives (OR) of conjunctions (AND). An empty group matches everything. */
    private static final class Group implements Node {
        final boolean negated;
        final List<List<Node>> alternatives = new ArrayList<List<Node>>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<Node>());
        }

        List<Node> last() {
            return alternatives.get(alternatives.size() - 1);
        }

        void checkComplete() {
            if (alternatives.size() > 1 && last().isEmpty()) {
                throw new UnsupportedOperationException("Missing right-hand side of OR");
            }
        }

        @Override
        public boolean test(Object row) {
            boolean matched = false;
            for (List<Node> conjunction : alternatives) {
                boolean all = true;
                for (Node node : conjunction) {
                    if (!node.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    matched = true;
                    break;
                }
            }
            return matched != negated;
        }
    }

    private static final class Negation implements Node {
        final Node node;

        Negation(Node node) {
            this.node = node;
        }

        @Override
        public boolean test(Object row) {
            return !node.test(row);
        }
    }

    private static final class Condition implements Node {
        final Path path;
        final Op op;
        final Object[] values;

        Condition(Path path, Op op, Object[] values) {
            this.path = path;
            this.op = op;
            this.values = values;
        }

        @Override
        public boolean test(Object row) {
            List<Object> found = new ArrayList<Object>();
            path.collect(row, 0, found);
            for (Object actual : found) {
                if (matches(actual)) {
                    return true;
                }
            }
            return false;
        }

        private boolean matches(Object actual) {
            switch (op) {
                case EQUAL:
                    return ModelInfo.sameValue(actual, values[0]);
                case NOT_EQUAL:
                    return !ModelInfo.sameValue(actual, values[0]);
                case IN:
                    for (Object value : values) {
                        if (ModelInfo.sameValue(actual, value)) {
                            return true;
                        }
                    }
                    return false;
                default:
                    if (!(actual instanceof Number)) {
                        return false;
                    }
                    int c = ModelInfo.compareValues(actual, values[0]);
                    return op == Op.GREATER ? c > 0 : op == Op.GREATER_OR_EQUAL ? c >= 0 : c < 0;
            }
        }
    }

    /**
     * A field name, possibly dotted. Checked against the model classes when built; followed by
     * field name on each object's own class when evaluated.
     */
    private static final class Path {
        final String text;
        final String[] names;
        /** Type of the last field, or null when it could not be determined (raw RealmList on the way). */
        final Class<?> leafType;

        Path(ModelInfo root, String fieldName) {
            if (fieldName == null || fieldName.length() == 0) {
                throw new IllegalArgumentException("Non-empty field name required.");
            }
            this.text = fieldName;
            this.names = fieldName.split("\\.", -1);
            ModelInfo current = root;
            Class<?> type = null;
            for (int i = 0; i < names.length && current != null; i++) {
                Field field = current.field(names[i]);
                Class<?> fieldType = field.getType();
                boolean isList = RealmList.class.isAssignableFrom(fieldType);
                boolean isLink = RealmObject.class.isAssignableFrom(fieldType);
                if (i == names.length - 1) {
                    if (isList || isLink) {
                        throw new IllegalArgumentException("Invalid query: field '" + fieldName
                                + "' is a link, not a value.");
                    }
                    type = fieldType;
                } else if (isList) {
                    Class<?> element = ModelInfo.elementType(field);
                    current = element == null ? null : ModelInfo.of(element);
                } else if (isLink) {
                    current = ModelInfo.of(fieldType);
                } else {
                    throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' in class '"
                            + current.name + "' is not a link, so '" + fieldName + "' cannot be followed.");
                }
            }
            this.leafType = type;
        }

        /** Checks that value may be compared with this field; ordered means greater/less than. */
        void checkValue(Object value, boolean ordered) {
            if (leafType == null) {
                return;
            }
            if (value == null) {
                if (ordered || leafType.isPrimitive()) {
                    throw new IllegalArgumentException("Field '" + text + "' cannot be compared with null.");
                }
                return;
            }
            Class<?> valueType = value.getClass();
            boolean fits;
            if (ordered) {
                fits = ModelInfo.isNumeric(leafType);
            } else if (value instanceof String) {
                fits = leafType == String.class;
            } else if (value instanceof Boolean) {
                fits = ModelInfo.isBoolean(leafType);
            } else {
                fits = ModelInfo.isIntegral(valueType) && ModelInfo.isIntegral(leafType);
            }
            if (!fits) {
                throw new IllegalArgumentException("Field '" + text + "': type mismatch. Was "
                        + leafType.getSimpleName() + ", compared with " + valueType.getSimpleName() + ".");
            }
        }

        /** Adds the values reached from object through names[index..] to out. */
        void collect(Object object, int index, List<Object> out) {
            Object value = ModelInfo.get(object, ModelInfo.of(object.getClass()).field(names[index]));
            if (index == names.length - 1) {
                out.add(value);
            } else if (value instanceof Collection) {
                // toArray: another thread may be refilling the list; this must not throw.
                for (Object element : ((Collection<?>) value).toArray()) {
                    if (element != null) {
                        collect(element, index + 1, out);
                    }
                }
            } else if (value != null) {
                collect(value, index + 1, out);
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
