/* Stand-in for PatternLockView's PatternLockUtils, its patternToString: the dots' ids (0..8, row by row) as digits, e.g.
 * "0124". */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    /**
     * The view is ignored here; the library reads its dot count.
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) text.append(dot.id);
        return text.toString();
    }
}
