package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class o {
    private static Transition b = new AutoTransition();
    /**
     * Each thread keeps its own map from scene root to running transitions, held only weakly, so
     * it can be collected and rebuilt empty.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>
        c = new ThreadLocal<>();
    /**
     * Scene roots that have a pending start. Both the pre-draw and the detach callbacks remove a
     * root from this list.
     */
    static ArrayList<ViewGroup> a = new ArrayList<>();

    /**
     * Returns this thread's map, creating a new empty one when none exists yet or the old one was
     * collected. Entries can therefore disappear between calls.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
            c.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions =
                runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> newTransitions = new ArrayMap<>();
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> newReference =
            new WeakReference<>(newTransitions);
        c.set(newReference);
        return newTransitions;
    }


    public static void a(ViewGroup sceneRoot, Transition transition) {
        // A root that is already pending is ignored until its pending start is consumed. The root
        // must also be laid out.
        if (!a.contains(sceneRoot) && ViewCompat.isLaidOut(
            sceneRoot)) {
            a.add(sceneRoot);
            Transition tr = transition;
            // A null transition falls back to the shared default AutoTransition b.
            if (transition == null) {
                tr = b;
            }
            // From here on, the value returned by clone() is used, not the argument.
            tr = tr.clone();

            // c reads Scene.getCurrentScene(sceneRoot), so it must run before the scene is reset on
            // the next line.
            c(sceneRoot, tr);
            Scene.setCurrentScene(sceneRoot, null);
            b(sceneRoot, tr);
        }
    }

    /**
     * Registers for both pre-draw and detach. Whichever fires first unregisters both.
     */
    private static void b(ViewGroup sceneRoot, Transition transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }
        a listener = new a(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Calls pause on every running transition for this root, then captureValues(root, true) on the
     * new one, then exit() on the root's scene if there is one.
     */
    private static void c(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions =
            a().get(sceneRoot);
        if (runningTransitions != null) {
            if (runningTransitions.size() > 0) {
                for (Transition runningTransition: runningTransitions) {
                    runningTransition.pause(sceneRoot);
                }
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    private static class a implements View.OnAttachStateChangeListener,
        ViewTreeObserver.OnPreDrawListener {
        Transition a;
        ViewGroup b;

        a(Transition transition, ViewGroup sceneRoot) {
            this.a = transition;
            this.b = sceneRoot;
        }

        /**
         * Removes both registrations so neither callback can run twice.
         */
        private void a() {
            b.getViewTreeObserver().removeOnPreDrawListener(this);
            b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            a();

            // If detach already removed the root, nothing is started and the frame still draws.
            if (!o.a.remove(b)) {
                return true;
            }

            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                o.a();
            ArrayList<Transition> currentTransitions = runningTransitions.get(b);
            ArrayList<Transition> previousRunningTransitions = null;

            // The snapshot is taken before the new transition is added, so only older transitions
            // receive resume(b).
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(b, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(this.a);
            // On callback, removes the transition from this root's list, looked up again in the
            // same captured map.
            this.a.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions
                        .get(a.this.b);
                    currentTransitions.remove(transition);
                }
            });

            // The order is captureValues(b, false), then resume on the older transitions, then
            // playTransition(b).
            this.a.captureValues(b, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resume(b);
                }
            }
            this.a.playTransition(b);

            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Unregisters and clears the pending flag, calls resume on every running transition
            // for the root, then clearValues(true) on its own transition.
            a();
            o.a.remove(b);
            final ArrayList<Transition> currentTransitions =
                o.a().get(b);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition transition : currentTransitions) {
                    transition.resume(b);
                }
            }
            this.a.clearValues(true);
        }
    }
}
