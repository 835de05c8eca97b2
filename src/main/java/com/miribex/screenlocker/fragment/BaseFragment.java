/*
 * Base for fragments that build their view through three hooks. onCreateView returns null when the
 * host activity is gone or finishing. Otherwise it stores the inflater and container, calls
 * initViews, bindViews and initListeners in that order, and returns whatever rootView one of those
 * hooks set through inflateLayout. onAttach casts the context to BaseFragmentActivity, and
 * removeSelf uses that host to post the fragment's own removal.
 */
package com.miribex.screenlocker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private Handler handler = new Handler();
    protected View rootView;
    private LayoutInflater layoutInflater;
    private ViewGroup container;
    protected abstract void initViews();

    protected abstract void bindViews();

    protected abstract void initListeners();

    /**
     * Works only inside the hooks, because onCreateView stores the inflater; false leaves the view
     * unattached so the fragment manager can add it.
     */
    protected void inflateLayout(int layout) {
        rootView = layoutInflater.inflate(layout, container, false);
    }

    protected View findViewById(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * Posted to the handler so the removal runs after the current message. Exceptions from the
     * transaction, such as committing after state is saved, are printed, not thrown.
     */
    protected void removeSelf() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentManager fm = host.getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.remove(BaseFragment.this);
                        transaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 避免activity已经destroy的时候，还去获取fragmentManager
    public boolean isActive() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing() && isAdded();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseFragmentActivity.
        host = (org.cyvirix.lib.activity.BaseFragmentActivity)activity;
    }
    protected org.cyvirix.lib.activity.BaseFragmentActivity host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isActive()) {
            return null;
        }
        this.container = container;
        this.layoutInflater = inflater;
        initViews();
        bindViews();
        initListeners();
        return rootView;
    }
}
