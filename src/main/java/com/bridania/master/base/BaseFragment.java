package com.bridania.master.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridania.master.onboarding.OnboardingListener;

/**
 * Base of the app's fragments: click wiring by view id and access to the host activity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity as the given type: null without a host, a ClassCastException when the host
     * is not of that type.
     */
    public <T> T castActivity(Class<T> type) {
        return type.cast(getActivity());
    }

    public void registerForClickListener(int viewId) {
        registerForClickListener(new int[]{viewId});
    }

    public void registerForClickListener(int[] viewIds) {
        // Uses getView(), so call this after onCreateView has returned a view. With no view,
        // findViewById throws NullPointerException.
        registerForClickListener(this, getView(), viewIds);
    }

    /**
     * Sets the listener on each view of the given ids found under the parent.
     */
    public void registerForClickListener(View.OnClickListener listener, View parent, int[] viewIds) {
        for (int viewId : viewIds) {
            View view = parent.findViewById(viewId);
            // Ids missing from the layout are skipped without notice.
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Does nothing. Subclasses override it to handle the views they registered.
     */
    @Override
    public void onClick(View v) {
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Whether a host (such as the onboarding pager) tracks this fragment's screen view for it.
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    public boolean isInOnboarding() {
        // False while detached or when the host does not implement OnboardingListener.
        return getActivity() instanceof OnboardingListener;
    }
}
