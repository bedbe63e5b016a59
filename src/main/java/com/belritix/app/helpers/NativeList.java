package com.belritix.app.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers producing 1-based integer lists.
 */
public class NativeList {
    /**
     *
     * @param end     the end of the list
     * @param cycle   the period of adding point items (negative value)
     * @param start   the start of the cycle of adding point items
     * @return        the new list
     */
    public static List<Integer> buildCyclicSequence(int end, int cycle, int start) {
        // Example: end=5, cycle=3, start=1 gives [1, -1, 2, 3, -2, 4, 5]; negative entries count
        // inserted points, positive ones count terms.
        List<Integer> numbers = new ArrayList<>();
        int index = 0, terms = 1, point = 1;

        // start may equal or pass cycle, so wrap it into the cycle;
        // the unwrapped start is still used for the final check
        final int originalStart = start;
        // cycle must not be zero, since the % operations below would throw ArithmeticException.
        if (start >= cycle) {
            start = start % cycle;
        }

        // build the list up to end
        while (terms <= end) {
            // A point takes a slot without consuming a term, so the list is longer than end
            // whenever any point is added.
            if (index % cycle == start) {
                numbers.add(-point++);
            } else {
                numbers.add(terms++);
            }
            index++;
        }

        // add the last point in case of missing it
        if (end == originalStart) {
            // point already holds the next unused number here, so this adds one value past the
            // last point in the loop.
            numbers.add(-point);
        }
        return numbers;
    }

    /**
     * Example: end=3 gives [1, 2, 3]; end of zero or less gives an empty list.
     */
    public static List<Integer> createRange(int end) {
        List<Integer> result = new ArrayList<>();
        for(int i = 0; i < end; i++)
            result.add(i + 1);
        return result;
    }
}
