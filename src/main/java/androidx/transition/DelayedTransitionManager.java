/*
 * Starts a transition on a scene root at the root's next pre-draw instead of at once.
 * beginDelayedTransition marks the root as pending in a static list and clones the transition.
 * sceneChangeSetup pauses the root's running transitions, captures start values and exits the
 * current scene. The root's current scene is then cleared, and a MultiListener is hung on the
 * root. At pre-draw the listener captures end values, resumes the older transitions and plays the
 * new one; if the root detaches first, it resumes them and drops the new transition's values
 * instead.
 */
package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DelayedTransitionManager {
    /**
     * Used only as a template for clone() in beginDelayedTransition, so the shared instance itself
     * is never captured into or played.
     */
    private static Transition defaultTransition = new AutoTransition();
    /**
     * Each thread keeps its own map from scene root to running transitions, held only weakly, so
     * it can be collected and rebuilt empty.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>
        threadRunningTransitions = new ThreadLocal<>();
    /**
     * Scene roots that have a pending start. Both the pre-draw and the detach callbacks remove a
     * root from this list.
     */
    static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<>();

    /**
     * Returns this thread's map, creating a new empty one when none exists yet or the old one was
     * collected. Entries can therefore disappear between calls.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
            threadRunningTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions =
                runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        // The fresh map sits behind a new weak reference, so only strong references held elsewhere
        // keep it alive, such as the one captured by the end listener in onPreDraw.
        ArrayMap<ViewGroup, ArrayList<Transition>> newTransitions = new ArrayMap<>();
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> newReference =
            new WeakReference<>(newTransitions);
        threadRunningTransitions.set(newReference);
        return newTransitions;
    }


    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // A root that is already pending is ignored until its pending start is consumed. The root
        // must also be laid out.
        if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(
            sceneRoot)) {
            // Example: two calls on one laid-out root before the next frame. The first adds the
            // root here and registers a listener; the second finds the root pending and returns,
            // so only the first transition ever plays.
            pendingSceneRoots.add(sceneRoot);
            Transition tr = transition;
            // A null transition falls back to the shared AutoTransition defaultTransition.
            if (transition == null) {
                tr = defaultTransition;
            }
            // From here on, the value returned by clone() is used, not the argument.
            tr = tr.clone();

            // sceneChangeSetup reads Scene.getCurrentScene(sceneRoot), so it must run before the
            // scene is reset on the next line.
            sceneChangeSetup(sceneRoot, tr);
            // With no current scene recorded, a later sceneChangeSetup on this root finds nothing
            // to exit.
            Scene.setCurrentScene(sceneRoot, null);
            sceneChangeRunTransition(sceneRoot, tr);
        }
    }

    /**
     * Registers for both pre-draw and detach. Whichever fires first unregisters both.
     */
    private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }
        // One object serves both callbacks, so whichever runs can unregister the other through
        // removeListeners.
        MultiListener listener = new MultiListener(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Calls pause on every running transition for this root, then captureValues(root, true) on the
     * new one, then exit() on the root's scene if there is one.
     */
    private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
        // Looked up in the calling thread's map; a null or empty list means there is nothing to
        // pause.
        ArrayList<Transition> runningTransitions =
            getRunningTransitions().get(sceneRoot);
        if (runningTransitions != null) {
            if (runningTransitions.size() > 0) {
                for (Transition runningTransition: runningTransitions) {
                    runningTransition.pause(sceneRoot);
                }
            }
        }
        // Start values are captured now, before the frame in which onPreDraw captures end values;
        // what changes between the two is what the transition animates.
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    private static class MultiListener implements View.OnAttachStateChangeListener,
        ViewTreeObserver.OnPreDrawListener {
        /**
         * The cloned transition and the root it runs on, both fixed at construction.
         */
        Transition transition;
        ViewGroup sceneRoot;

        MultiListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        /**
         * Removes both registrations so neither callback can run twice.
         */
        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();

            // If detach already removed the root, nothing is started and the frame still draws.
            if (!pendingSceneRoots.remove(sceneRoot)) {
                return true;
            }

            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                getRunningTransitions();
            // Null when nothing is recorded for this root on this thread, including after the
            // weakly held map was collected and rebuilt empty.
            ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;

            // The snapshot is taken before the new transition is added, so only older transitions
            // receive resume(sceneRoot).
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                // Stored in the map so that later starts on this root and the end listener below
                // find the same list.
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            // Example: with A already running, the snapshot holds [A], the list becomes [A, new],
            // and only A is resumed below.
            currentTransitions.add(this.transition);
            // On callback, removes the transition from this root's list, looked up again in the
            // same captured map.
            this.transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions
                        .get(MultiListener.this.sceneRoot);
                    currentTransitions.remove(transition);
                }
            });

            // The order is captureValues(sceneRoot, false), then resume on the older transitions,
            // then playTransition(sceneRoot).
            this.transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    // Undoes the pause applied in sceneChangeSetup, before the new transition
                    // plays.
                    previousTransition.resume(sceneRoot);
                }
            }
            // Plays from the start values captured in beginDelayedTransition and the end values
            // captured above at pre-draw.
            this.transition.playTransition(sceneRoot);

            return true;
        }

        /**
         * Attaching needs no action; only a detach cancels the pending start.
         */
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Unregisters and clears the pending flag, calls resume on every running transition
            // for the root, then clearValues(true) on its own transition.
            removeListeners();
            // Clearing the pending flag lets a later beginDelayedTransition on this root be
            // accepted again.
            pendingSceneRoots.remove(sceneRoot);
            final ArrayList<Transition> currentTransitions =
                getRunningTransitions().get(sceneRoot);
            // The new transition is added to this list only in onPreDraw, so this list holds only
            // the older transitions that sceneChangeSetup paused.
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition transition : currentTransitions) {
                    transition.resume(sceneRoot);
                }
            }
            // The transition never plays once the pre-draw listener is gone, so the start values
            // captured for it are dropped.
            this.transition.clearValues(true);
        }
    }
}
