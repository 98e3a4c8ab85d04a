package com.mingle.global.utils;

import java.util.Arrays;

/**
 * Lookups and copies with one item added or removed, on the plain arrays the models hold. A null
 * array counts as empty.
 */
public class ArrayUtil {

    public static boolean arrayContains(int[] array, int item) {
        if (array != null) {
            for (int value : array) {
                if (value == item) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean arrayContains(String[] array, String item) {
        if (array != null) {
            for (String value : array) {
                if (value != null && value.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A copy of the array without any occurrence of item. */
    public static int[] removeArrayItem(int[] array, int item) {
        if (array == null) {
            return new int[0];
        }
        int[] result = new int[array.length];
        int count = 0;
        for (int value : array) {
            if (value != item) {
                result[count++] = value;
            }
        }
        return Arrays.copyOf(result, count);
    }

    /** A copy of the array with item added at the end, unless it is already there. */
    public static int[] addArrayItem(int[] array, int item) {
        if (array == null) {
            return new int[]{item};
        }
        if (arrayContains(array, item)) {
            return array;
        }
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        return result;
    }

    /** Whether the text contains any of the items. */
    public static boolean stringContainsAnyItem(String[] items, String text) {
        if (items != null && text != null) {
            for (String item : items) {
                if (item != null && item.length() > 0 && text.contains(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
