package com.zalvira.music.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryFilter;

/**
 * Stand-in for ObjectBox's native store where no native library for it is served (Arm: there is no
 * objectbox-linux-arm64). The pom's objectbox-standin profile, active on aarch64, adds
 * stubs/robolectric-arm, whose robolectric.properties instruments io.objectbox and loads these
 * shadows. Each entity class keeps its objects in memory, as copies, by id (new ids count up from 1).
 * A query ANDs its conditions, or() joins the last one with the next, strings compare ignoring case
 * (ObjectBox 2.9's default), order and orderDesc sort (else the id order), and find takes an offset
 * and a limit (0 for none). Only what the DAOs call is here.
 */
public class ObjectBoxStandIn {
    /**
     * Tables and id counters are static and keyed only by entity class, so every BoxStore in the
     * JVM shares the same objects and they outlive any store. In ObjectBox, by contrast, each
     * store keeps its own database in its own directory.
     */
    private static final Map<Class<?>, ConcurrentSkipListMap<Long, Object>> TABLES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, AtomicLong> LAST_IDS = new ConcurrentHashMap<>();

    private static ConcurrentSkipListMap<Long, Object> table(Class<?> entityClass) {
        return TABLES.computeIfAbsent(entityClass, c -> new ConcurrentSkipListMap<>());
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type + " has no field " + name);
    }

    private static Object value(Object entity, Property<?> property) {
        try {
            return field(entity.getClass(), property.name).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long number(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value == null ? 0 : ((Number) value).longValue();
    }

    /** A copy of every field, as the store keeps an object apart from the caller's. */
    private static Object copy(Object entity) {
        Object copy = ReflectionHelpers.callConstructor(entity.getClass());
        try {
            for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(entity));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    @Implements(value = BoxStore.class, isInAndroidSdk = false)
    public static class ShadowBoxStore {
        @RealObject
        private BoxStore real;
        private final Map<Class<?>, EntityInfo<?>> infos = new ConcurrentHashMap<>();
        private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();

        /**
         * Only the builder's entity list is read here, and no database file is opened. ObjectBox,
         * by contrast, opens or creates the database in the builder's directory.
         */
        @Implementation
        protected void __constructor__(BoxStoreBuilder builder) {
            List<EntityInfo<?>> entities = ReflectionHelpers.getField(builder, "entityInfoList");
            for (EntityInfo<?> info : entities) {
                infos.put(info.getEntityClass(), info);
            }
        }

        @Implementation
        protected EntityInfo<?> getEntityInfo(Class<?> entityClass) {
            return infos.get(entityClass);
        }

        @Implementation
        protected Box<?> boxFor(Class<?> entityClass) {
            return boxes.computeIfAbsent(entityClass, c -> ReflectionHelpers.callConstructor(Box.class,
                    ClassParameter.from(BoxStore.class, real), ClassParameter.from(Class.class, c)));
        }

        @Implementation
        protected void removeAllObjects() {
            for (Class<?> entityClass : infos.keySet()) {
                table(entityClass).clear();
            }
        }

        /**
         * Closing does nothing here, so the store and its boxes keep working afterwards. A closed
         * ObjectBox store, by contrast, throws IllegalStateException on further use.
         */
        @Implementation
        protected void close() {
        }
    }

    @Implements(value = Box.class, isInAndroidSdk = false)
    public static class ShadowBox {
        @RealObject
        private Box<Object> real;

        private EntityInfo<?> info() {
            ShadowBoxStore store = Shadow.extract(real.getStore());
            return store.infos.get(real.getEntityClass());
        }

        private Property<?> idProperty() {
            return info().getIdProperty();
        }

        @Implementation
        protected long count() {
            return table(real.getEntityClass()).size();
        }

        /** A new object (id 0) gets the next id, above any stored one, which is written back into it. */
        @Implementation
        protected long put(Object entity) {
            long id = number(value(entity, idProperty()));
            AtomicLong lastId = LAST_IDS.computeIfAbsent(real.getEntityClass(), c -> new AtomicLong());
            lastId.accumulateAndGet(id, Math::max);
            if (id == 0) {
                id = lastId.incrementAndGet();
                try {
                    field(entity.getClass(), idProperty().name).setLong(entity, id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            table(real.getEntityClass()).put(id, copy(entity));
            return id;
        }

        @Implementation
        protected boolean remove(Object entity) {
            return table(real.getEntityClass()).remove(number(value(entity, idProperty()))) != null;
        }

        @Implementation
        protected void removeAll() {
            table(real.getEntityClass()).clear();
        }

        @Implementation
        protected QueryBuilder<Object> query() {
            return new QueryBuilder<>(real, 0, info().getDbName());
        }
    }

    @Implements(value = QueryBuilder.class, isInAndroidSdk = false)
    public static class ShadowQueryBuilder {
        @RealObject
        private QueryBuilder<Object> real;
        private final List<Predicate<Object>> conditions = new ArrayList<>();
        private boolean orNext;
        private Comparator<Object> order;
        private Box<Object> box;

        @Implementation
        protected void __constructor__(Box<Object> box, long storeHandle, String entityName) {
            this.box = box;
        }

        private QueryBuilder<Object> add(Predicate<Object> condition) {
            if (orNext && !conditions.isEmpty()) {
                int last = conditions.size() - 1;
                conditions.set(last, conditions.get(last).or(condition));
            } else {
                conditions.add(condition);
            }
            orNext = false;
            return real;
        }

        @Implementation
        protected QueryBuilder<Object> equal(Property<Object> property, long value) {
            return add(entity -> number(value(entity, property)) == value);
        }

        @Implementation
        protected QueryBuilder<Object> equal(Property<Object> property, String value) {
            return add(entity -> value.equalsIgnoreCase((String) value(entity, property)));
        }

        @Implementation
        protected QueryBuilder<Object> less(Property<Object> property, long value) {
            return add(entity -> number(value(entity, property)) < value);
        }

        @Implementation
        protected QueryBuilder<Object> or() {
            orNext = true;
            return real;
        }

        @Implementation
        protected QueryBuilder<Object> order(Property<Object> property) {
            Comparator<Object> next = Comparator.comparing(entity -> (Comparable<Object>) value(entity, property),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order == null ? next : order.thenComparing(next);
            return real;
        }

        @Implementation
        protected QueryBuilder<Object> orderDesc(Property<Object> property) {
            Comparator<Object> next = Comparator.comparing(entity -> (Comparable<Object>) value(entity, property),
                    Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()).reversed());
            order = order == null ? next : order.thenComparing(next);
            return real;
        }

        @Implementation
        protected Query<Object> build() {
            Query<Object> query = ReflectionHelpers.callConstructor(Query.class, ClassParameter.from(Box.class, box),
                    ClassParameter.from(long.class, 0L), ClassParameter.from(List.class, null),
                    ClassParameter.from(QueryFilter.class, null), ClassParameter.from(Comparator.class, null));
            ShadowQuery shadow = Shadow.extract(query);
            shadow.entityClass = box.getEntityClass();
            shadow.where = entity -> conditions.stream().allMatch(condition -> condition.test(entity));
            shadow.order = order;
            return query;
        }
    }

    @Implements(value = Query.class, isInAndroidSdk = false)
    public static class ShadowQuery {
        private Class<?> entityClass;
        private Predicate<Object> where;
        private Comparator<Object> order;

        private List<Object> matches() {
            List<Object> rows = new ArrayList<>();
            for (Object entity : table(entityClass).values()) {
                if (where.test(entity)) {
                    rows.add(copy(entity));
                }
            }
            if (order != null) {
                rows.sort(order);
            }
            return rows;
        }

        @Implementation
        protected List<Object> find() {
            return matches();
        }

        @Implementation
        protected List<Object> find(long offset, long limit) {
            List<Object> rows = matches();
            int from = (int) Math.min(offset, rows.size());
            int to = limit == 0 ? rows.size() : (int) Math.min(rows.size(), from + limit);
            return new ArrayList<>(rows.subList(from, to));
        }

        @Implementation
        protected Object findFirst() {
            List<Object> rows = matches();
            return rows.isEmpty() ? null : rows.get(0);
        }

        @Implementation
        protected long remove() {
            long removed = 0;
            for (Map.Entry<Long, Object> row : table(entityClass).entrySet()) {
                if (where.test(row.getValue()) && table(entityClass).remove(row.getKey()) != null) {
                    removed++;
                }
            }
            return removed;
        }

        @Implementation
        protected void close() {
        }
    }
}
