/*
 * Walks the whole view tree of each activity as it resumes. Every view whose fully qualified class
 * name is listed in AdRules.instance.rules is set to GONE. Only onActivityResumed does work; the
 * other callbacks are empty overrides the interface requires.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import rules.AdRules;

/**
 * Applies the loaded rules to every resumed activity: a view whose class name a rule names is hidden.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // If there is no holder yet or the rule list is empty, the tree is not walked at all.
        if (AdRules.instance != null && !AdRules.instance.rules.isEmpty()) {
            hideMatching(activity.getWindow().getDecorView());
        }
    }

    private void hideMatching(View view) {
        // A matching view is hidden together with its subtree and is not descended into. The match
        // is on the exact class name, so subclasses of a listed class stay visible.
        if (AdRules.instance.rules.contains(view.getClass().getName())) {
            view.setVisibility(View.GONE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideMatching(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
