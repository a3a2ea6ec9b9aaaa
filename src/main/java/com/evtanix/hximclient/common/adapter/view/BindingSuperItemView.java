package com.evtanix.hximclient.common.adapter.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.adapter.SuperItemView;

import java.lang.reflect.Field;

/**
 * A row whose view comes from the layout in its class's @BindLayout, with each @BindView field
 * set to the view of that id. A recycled view is reused when its tag is this row's view type;
 * onBindView then fills it from the data.
 */
public abstract class BindingSuperItemView<T> extends SuperItemView<T> {

    public BindingSuperItemView(T data) {
        super(data);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || view.getTag() == null || !getViewType().equals(view.getTag().toString())) {
            view = LayoutInflater.from(parent.getContext()).inflate(findLayout(), parent, false);
        }
        bindFields(view);
        onBindView(view, getData());
        view.setTag(getViewType());
        return view;
    }

    protected abstract void onBindView(View view, T content);

    private int findLayout() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            BindLayout layout = c.getAnnotation(BindLayout.class);
            if (layout != null) {
                return layout.value();
            }
        }
        throw new IllegalStateException(getClass().getName() + " has no @BindLayout");
    }

    private void bindFields(View view) {
        for (Class<?> c = getClass(); c != null && c != BindingSuperItemView.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
