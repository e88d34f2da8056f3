/*
 * Reads a field's value by reflection, looking it up only among the fields declared on the given
 * class and opening access first.
 */
package com.baidu.bair.impl.patch;

import java.lang.reflect.Field;

/**
 * 反射工具类。
 */
@SuppressWarnings("all")
public final class ReflectUtils {

    public static Object getFieldValue(Object source, Class clazz, String propertyName) throws IllegalAccessException, NoSuchFieldException {
        Field declareField = clazz.getDeclaredField(propertyName);
        declareField.setAccessible(true);
        return declareField.get(source);
    }
}
