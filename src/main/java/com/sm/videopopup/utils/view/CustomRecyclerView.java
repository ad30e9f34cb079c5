package com.sm.videopopup.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sm.videopopup.R;

/**
 * A RecyclerView with an empty view (holding tvEmptyTitle and pbEmptyLoading) that is shown
 * while the adapter has no rows, and hidden otherwise.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Sets the empty view's text and shows its progress bar only when showProgress is true.
     */
    public void setEmptyTitle(String title, boolean showProgress) {
        ((TextView) emptyView.findViewById(R.id.tvEmptyTitle)).setText(title);
        emptyView.findViewById(R.id.pbEmptyLoading).setVisibility(showProgress ? VISIBLE : GONE);
    }

    private void updateEmptyView() {
        if (emptyView == null)
            return;
        Adapter<?> adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}
