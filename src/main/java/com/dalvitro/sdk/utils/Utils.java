/*
 * Static helpers: a null-or-empty string check, in-place reversal of an array range with clamped
 * bounds, and joining any Iterable's elements with a separator placed only between them.
 */
package com.dalvitro.sdk.utils;

public final class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static <V> void reverse(V[] array, int startIndexInclusive,
            int endIndexExclusive) {
        if (array == null) {
            return;
        }
        // A negative start becomes 0 and the end is capped at the array length, e.g. length 5 with
        // range 1..10 swaps 1↔4 and 2↔3.
        int i = startIndexInclusive < 0 ? 0 : startIndexInclusive;
        int j = Math.min(array.length, endIndexExclusive) - 1;
        V tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }

    public static <V> void reverse(V[] array) {
        reverse(array, 0, array == null ? 0 : array.length);
    }

    public static <V> String join(Iterable<V> args, String separator) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (V arg : args) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.valueOf(arg));
            i++;
        }
        return sb.toString();
    }
}
