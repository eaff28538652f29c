/*
 * Reflection helpers that look up declared methods and fields by name and invoke or read them.
 * Every helper except getMethod also makes the member accessible first. Any failure, including an
 * exception thrown by the invoked method, is logged at warn level through LogFacade and becomes a
 * null result. So a null cannot tell a failure apart from a method that returned null or is void.
 */
package com.renvozo.webcore.proxy;

import com.renvozo.webcore.log.LogFacade;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object callStatic(Class clazz, String name) {
        Object retval = null;

        try {
            // getDeclaredMethod finds methods, private ones included, declared on this exact
            // class, never inherited ones.
            Method m = clazz.getDeclaredMethod(name);
            m.setAccessible(true);
            retval = m.invoke(null);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Object callStatic(Class clazz, String name, Class[] parameterTypes, Object[] parameters) {
        Object retval = null;

        try {
            // parameterTypes must match the declaration exactly, such as int.class rather than
            // Integer.class, and parameters gives the values in the same order.
            Method m = clazz.getDeclaredMethod(name, parameterTypes);
            m.setAccessible(true);
            retval = m.invoke(null, parameters);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Object callMethod(Object target, String name) {
        Object retval = null;

        try {
            // Looks up the method on target's runtime class, so a method declared only in a
            // superclass is not found.
            Method m = target.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            retval = m.invoke(target);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Object callMethod(Object target, String name, Class[] parameterTypes, Object[] parameters) {
        Object retval = null;

        try {
            Method m = target.getClass().getDeclaredMethod(name, parameterTypes);
            m.setAccessible(true);
            retval = m.invoke(target, parameters);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Object callStatic(String className, String name) {
        Object retval = null;

        try {
            // Class.forName loads the class with ReflectUtil's class loader and runs its static
            // initializers before the call.
            Class clazz = Class.forName(className);
            Method m = clazz.getDeclaredMethod(name);
            m.setAccessible(true);
            retval = m.invoke(null);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Object callStatic(String className, String name, Class[] parameterTypes, Object[] parameters) {
        Object retval = null;

        try {
            Class clazz = Class.forName(className);
            Method m = clazz.getDeclaredMethod(name, parameterTypes);
            m.setAccessible(true);
            retval = m.invoke(null, parameters);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Method getMethod(Object target, String name, Class[] parameterTypes) {
        Method retval = null;

        try {
            // Unlike the call helpers, this does not call setAccessible, so the caller must call
            // it before invoking a non-public method.
            retval = target.getClass().getDeclaredMethod(name, parameterTypes);
        }
        catch (Throwable th) {
            LogFacade.warn(th);
        }

        return retval;
    }

    public static Object getField(Object target, String name) {
        Field f = findField(target.getClass(), name);

        if (f != null) {
            try {
                return f.get(target);
            } catch (Exception e) {
                LogFacade.warn(e);
            }
        }

        return null;
    }

    public static Field findField(Class clazz, String name) {
        Field f = null;

        try {
            f = clazz.getDeclaredField(name);
            // The field comes back already accessible, which lets getField and getStaticField read
            // private fields.
            f.setAccessible(true);
        } catch (Exception e) {
            LogFacade.warn(e);
            f = null;
        }

        return f;
    }

    public static Object getStaticField(Class clazz, String name) {
        Object retval = null;

        Field f = findField(clazz, name);

        if (f != null) {
            try {
                // A null receiver works only for a static field; an instance field throws here,
                // and the result is null.
                retval = f.get(null);
            } catch (Exception e) {
                LogFacade.warn(e);
            }
        }

        return retval;
    }
}
