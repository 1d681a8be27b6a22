/*
 * Part of the stand-in route server of the 004_unnamed app (see RouteServer): the pieces of the
 * stand-in geodata server it uses as they are, read-only: the map (GeoData, its map.txt), the
 * column writer of the geodata bit stream (BitWriter) and the query reader of GeoServer.
 * standin.server.geo keeps them package-private, so they are reached by name here.
 */
package standin.server.route;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class GeoParts {
    static final String GEO = "standin.server.geo.";

    private GeoParts() {
    }

    /** One block of the geodata bit stream, written column by column. */
    static final class Block {
        private final Object writer = create("BitWriter", new Class<?>[0]);

        void column(int[] values) {
            call(writer, "column", new Class<?>[] {int[].class}, values);
        }

        byte[] bytes() {
            return (byte[]) call(writer, "toBytes", new Class<?>[0]);
        }
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(GEO + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static Object create(String name, Class<?>[] types, Object... args) {
        try {
            Constructor<?> c = type(name).getDeclaredConstructor(types);
            return open(c).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Calls a method of target, or a static one of the class target. */
    static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            boolean type = target instanceof Class;
            Method m = (type ? (Class<?>) target : target.getClass()).getDeclaredMethod(name, types);
            return open(m).invoke(type ? null : target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            return open(f).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }
}
