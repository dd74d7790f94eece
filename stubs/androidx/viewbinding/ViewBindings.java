package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;

/**
 * Stand-in for androidx.viewbinding (a build-tools library no registry here serves): the one
 * member the app calls.
 */
public final class ViewBindings {
    private ViewBindings() {}

    /** The view with [id] below [rootView]'s children (the root itself is not looked at), or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) return (T) view;
        }
        return null;
    }
}
