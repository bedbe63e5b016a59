/* Stand-in for PatternLockView's PatternLockUtils.patternToString: the dots' ids (0..8, row by row) as digits, e.g.
 * "0124". */
package patternutils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternConverter {
    public static String toPatternString(PatternLockView view, List<PatternLockView.f_2> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternLockView.f_2 dot : pattern) text.append(dot.id);
        return text.toString();
    }
}
