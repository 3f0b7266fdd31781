/*
 * Maps between database rows and plain objects by reflection. createBean builds an object and
 * fills each declared field whose name equals a column name, and createValues does the reverse
 * into ContentValues. Inherited fields are never seen, because both methods use only the class's
 * declared members. Fields of types without a matching branch are skipped in both directions.
 */
package com.lanrefen.healson.db.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按字段名在 Cursor、ContentValues 和实体之间转换。只处理实体类自己声明的非静态字段。
 */
public class DBBeanUtils {

    /**
     * 用当前行的各列给同名字段赋值；失败时返回 null。
     */
    public static <T> T createBean(Cursor cursor, Class<T> clazz) {
        try {
            // Needs a no-argument constructor; without one the exception is caught below and null
            // is returned.
            T bean = clazz.getDeclaredConstructor().newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field;
                try {
                    // Column names must equal field names exactly; a column with no matching
                    // field, such as a query alias, is ignored.
                    field = clazz.getDeclaredField(cursor.getColumnName(i));
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (cursor.isNull(i)) {
                    // A NULL column leaves a primitive field at its default (0 or false) and sets
                    // a reference field to null.
                    if (!type.isPrimitive()) {
                        field.set(bean, null);
                    }
                } else if (type == String.class) {
                    field.set(bean, cursor.getString(i));
                } else if (type == int.class || type == Integer.class) {
                    field.set(bean, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, cursor.getLong(i));
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, cursor.getFloat(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, cursor.getDouble(i));
                } else if (type == short.class || type == Short.class) {
                    field.set(bean, cursor.getShort(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Booleans are stored as integers, and any nonzero value reads as true: 2
                    // gives true, 0 gives false.
                    field.set(bean, cursor.getInt(i) != 0);
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把实体的列类型字段按字段名放进 values；null 字段放入 NULL。
     */
    public static void createValues(ContentValues values, Object bean) {
        // Static and synthetic fields are skipped, such as an inner class's reference to its outer
        // instance.
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !isColumnType(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            String name = field.getName();
            Object value;
            try {
                value = field.get(bean);
            } catch (IllegalAccessException e) {
                continue;
            }
            // A field that passes the filter but holds a Character, a Byte or another Number type
            // matches no branch and is left out of values.
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof Short) {
                values.put(name, (Short) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            }
        }
    }

    private static boolean isColumnType(Class<?> type) {
        // Primitives include char and byte, and Number covers every subclass, so this accepts some
        // types that the branches in createValues never write.
        return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }
}
