/*
 * A Robolectric test that a delayed transition starts only when the root dispatches pre-draw. It
 * also checks that a second request on a root that is still pending is dropped.
 */
package androidx.transition;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionManagerTest {

    /**
     * Returns a Fade that appends name to started when it starts, so the order of starts can be
     * checked.
     */
    private static Transition recording(final String name, final List<String> started) {
        return new Fade().addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                started.add(name);
            }
        });
    }

    @Test
    public void startsAtPreDrawAndIgnoresAPendingRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Runs the queued layout so the root counts as laid out; beginDelayedTransition ignores
        // roots that are not.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();

        DelayedTransitionManager.beginDelayedTransition(root, recording("first", started));
        DelayedTransitionManager.beginDelayedTransition(root, recording("second", started));
        // Nothing may start before the pre-draw.
        assertEquals(0, started.size());
        root.getViewTreeObserver().dispatchOnPreDraw();
        // Only the first transition ran, because the second call found the root still pending.
        assertEquals(List.of("first"), started);
    }
}
