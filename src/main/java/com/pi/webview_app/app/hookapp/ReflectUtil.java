/*
 * Reflection helpers that read, write or call a member by name, opening non-public members with
 * setAccessible. Every failure is printed and swallowed, and the getter and invoker then return
 * null.
 */
package com.pi.webview_app.app.hookapp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtil {
    static Object getMember(Class cls, Object receiver, String name) {
        try {
            // getDeclaredField searches only cls itself, not its superclasses, so cls must be the
            // declaring class. The receiver may be null for a static field.
            Field field = cls.getDeclaredField(name);
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }
            return field.get(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result is ambiguous: either the field held null or the lookup or access failed.
        return null;
    }

    static void setMember(Class cls, Object receiver, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }
            field.set(receiver, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Object invoke(Class cls, Object receiver, String name, Class[] arglist, Object[] argvalues) {
        try {
            // arglist must match the declared parameter types exactly, or the method is not found
            // and null is returned.
            Method method = cls.getDeclaredMethod(name, arglist);
            if (!Modifier.isPublic(method.getModifiers())) {
                method.setAccessible(true);
            }
            return method.invoke(receiver, argvalues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
