/*
 * Base fragment whose view comes from a two-step setup: onCreateView only stores the inflater and
 * container, and setContentView inflates into view, which the subclass then returns. The context
 * field is set in onAttach. findView and findViewById search view and give null before it is
 * inflated.
 */
package com.dalvevio.library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvevio.library.util.StatusBarUtil;

/**
 * Subclasses call super.onCreateView, then setContentView(layout), then return view.
 */
public abstract class BaseFragment extends Fragment {

    protected View view;
    public Context context;
    private LayoutInflater inflater;
    private ViewGroup container;

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        // Still null at this point unless setContentView already ran; returning it without
        // inflating leaves the fragment with no view.
        return view;
    }

    public void setContentView(int layoutResID) {
        // Not attached here, because the fragment manager adds the returned view to the container
        // itself.
        view = inflater.inflate(layoutResID, container, false);
    }

    public <T extends View> T findView(int id) {
        return view == null ? null : view.<T>findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public void setStatuBar() {
        if (getActivity() != null) {
            StatusBarUtil.setStatusBarDarkTheme(getActivity(), true);
        }
    }

    public void showShortToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
