package mp.sdk.internal.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for reading ad SDK objects; private members are reached too.
 */
public class ReflectUtils {

    /**
     * Calls the first method of that name (class, then superclasses) whose parameters take args.
     */
    public static Object invokeMethod(Object o, String name, Object[] args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Object[] params = args == null ? new Object[0] : args;
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), params)) {
                    method.setAccessible(true);
                    return method.invoke(o, params);
                }
            }
        }
        throw new NoSuchMethodException(o.getClass().getName() + "." + name);
    }

    /**
     * Value of the field of that name in the object's class or one of its superclasses.
     */
    public static Object getFieldValue(Object o, String name) throws NoSuchFieldException, IllegalAccessException {
        if (o == null) {
            throw new NoSuchFieldException(name);
        }
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(o.getClass().getName() + "." + name);
    }

    /**
     * Value of a field declared by the given class.
     */
    public static Object getDeclaredFieldValue(Object o, Class<?> c, String name) throws NoSuchFieldException,
            IllegalAccessException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
