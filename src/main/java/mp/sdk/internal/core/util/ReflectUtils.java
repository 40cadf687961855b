package mp.sdk.internal.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for reading ad SDK objects; private members are reached too.
 */
public class ReflectUtils {

    /**
     * Calls the method of that name that takes no parameters (class, then superclasses).
     */
    public static Object invokeMethod(Object o, String name, Object[] args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(o, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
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
}
