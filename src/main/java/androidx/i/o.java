package androidx.i;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class o {
    private static m b = new b();
    /**
     * Each thread keeps its own map from scene root to running transitions, held only weakly, so
     * it can be collected and rebuilt empty.
     */
    private static ThreadLocal<WeakReference<androidx.b.a<ViewGroup, ArrayList<m>>>>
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
    static androidx.b.a<ViewGroup, ArrayList<m>> a() {
        WeakReference<androidx.b.a<ViewGroup, ArrayList<m>>> runningTransitions =
            c.get();
        if (runningTransitions != null) {
            androidx.b.a<ViewGroup, ArrayList<m>> transitions =
                runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        androidx.b.a<ViewGroup, ArrayList<m>> newTransitions = new androidx.b.a<>();
        WeakReference<androidx.b.a<ViewGroup, ArrayList<m>>> newReference =
            new WeakReference<>(newTransitions);
        c.set(newReference);
        return newTransitions;
    }


    public static void a(ViewGroup sceneRoot, m transition) {
        // A root that is already pending is ignored until its pending start is consumed. The root
        // must also pass androidx.core.h.q.x.
        if (!a.contains(sceneRoot) && androidx.core.h.q.x(
            sceneRoot)) {
            a.add(sceneRoot);
            m tr = transition;
            // A null transition falls back to the shared default b.
            if (transition == null) {
                tr = b;
            }
            // From here on, the value returned by o() is used, not the argument.
            tr = tr.o();

            // c reads l.a(sceneRoot), so it must run before the scene is reset on the next line.
            c(sceneRoot, tr);
            l.a(sceneRoot, null);
            b(sceneRoot, tr);
        }
    }

    /**
     * Registers for both pre-draw and detach. Whichever fires first unregisters both.
     */
    private static void b(ViewGroup sceneRoot, m transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }
        a listener = new a(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Calls d on every running transition for this root, then a(root, true) on the new one, then
     * a() on the root's scene if there is one.
     */
    private static void c(ViewGroup sceneRoot, m transition) {
        ArrayList<m> runningTransitions =
            a().get(sceneRoot);
        if (runningTransitions != null) {
            if (runningTransitions.size() > 0) {
                for (m runningTransition: runningTransitions) {
                    runningTransition.d(sceneRoot);
                }
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }
        l scene = l.a(sceneRoot);
        if (scene != null) {
            scene.a();
        }
    }

    private static class a implements View.OnAttachStateChangeListener,
        ViewTreeObserver.OnPreDrawListener {
        m a;
        ViewGroup b;

        a(m transition, ViewGroup sceneRoot) {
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

            final androidx.b.a<ViewGroup, ArrayList<m>> runningTransitions =
                o.a();
            ArrayList<m> currentTransitions = runningTransitions.get(b);
            ArrayList<m> previousRunningTransitions = null;

            // The snapshot is taken before the new transition is added, so only older transitions
            // receive e(b).
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(b, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(this.a);
            // On callback, removes the transition from this root's list, looked up again in the
            // same captured map.
            this.a.a(new n() {
                @Override
                public void a(m transition) {
                    ArrayList<m> currentTransitions = runningTransitions
                        .get(a.this.b);
                    currentTransitions.remove(transition);
                }
            });

            // The order is a(b, false), then e on the older transitions, then a(b).
            this.a.a(b, false);
            if (previousRunningTransitions != null) {
                for (m previousTransition : previousRunningTransitions) {
                    previousTransition.e(b);
                }
            }
            this.a.a(b);

            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Unregisters and clears the pending flag, calls e on every running transition for the
            // root, then a(true) on its own transition.
            a();
            o.a.remove(b);
            final ArrayList<m> currentTransitions =
                o.a().get(b);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (m transition : currentTransitions) {
                    transition.e(b);
                }
            }
            this.a.a(true);
        }
    }
}
