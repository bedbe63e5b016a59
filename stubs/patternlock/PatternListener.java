/* Stand-in for PatternLockView's PatternLockViewListener: told when a pattern is started, grows, is completed and is
 * cleared. */
package patternlock;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternListener {
    void onStarted();

    void onProgress(List<PatternLockView.f_2> progressPattern);

    void onComplete(List<PatternLockView.f_2> pattern);

    void onCleared();
}
