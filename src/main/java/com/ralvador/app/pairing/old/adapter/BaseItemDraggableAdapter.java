/*
 * Adds drag-to-reorder to a BaseQuickAdapter. enableDragItem stores the ItemTouchHelper and the
 * handle id; each view holder created afterwards gets a long-press or touch-down listener on its
 * handle that starts the drag, and onItemDragMoving moves the data and notifies the move.
 * Listeners are attached only when a holder is created, so enableDragItem must run before the list
 * creates its holders.
 */
package com.ralvador.app.pairing.old.adapter;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Collections;

/**
 * 可拖动排序的 BaseQuickAdapter：enableDragItem 之后按住（或长按）指定的控件即可拖动条目，
 * ItemDragAndSwipeCallback reports the moves back here and the data list is reordered to match.
 */
public abstract class BaseItemDraggableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private ItemTouchHelper itemTouchHelper;
    private int toggleViewId;
    private boolean dragOnLongPress;

    public BaseItemDraggableAdapter(int layoutResId) {
        // Starts without a data list; null is passed to the base adapter.
        super(layoutResId, null);
    }

    /**
     * toggleViewId is the view inside each item that starts the drag; with dragOnLongPress the
     * drag starts on a long press of it, otherwise as soon as it is touched.
     */
    public void enableDragItem(@NonNull ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        this.itemTouchHelper = itemTouchHelper;
        this.toggleViewId = toggleViewId;
        this.dragOnLongPress = dragOnLongPress;
    }

    public boolean isItemDraggable() {
        return itemTouchHelper != null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onItemViewHolderCreated(@NonNull VH viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        // A layout without the handle id gets no listener, so that item cannot be dragged.
        View toggle = viewHolder.itemView.findViewById(toggleViewId);
        if (toggle == null) {
            return;
        }
        if (dragOnLongPress) {
            toggle.setOnLongClickListener(v -> {
                if (itemTouchHelper != null) {
                    itemTouchHelper.startDrag(viewHolder);
                }
                // Consumes the long press only when a drag can start; otherwise it falls through
                // to other long-click handling.
                return itemTouchHelper != null;
            });
        } else {
            toggle.setOnTouchListener((v, event) -> {
                if (itemTouchHelper != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(viewHolder);
                }
                // Returns false so the handle still handles its own touch; the drag has already
                // started on ACTION_DOWN.
                return false;
            });
        }
    }

    /**
     * 拖动经过另一条目时交换两者的数据位置。Positions are adapter positions, headers included.
     */
    public void onItemDragMoving(int from, int to) {
        // Turns adapter positions into data indexes, e.g. with one header a move from 3 to 1 works
        // on data 2 to 0.
        int header = getHeaderLayoutCount();
        int fromData = from - header;
        int toData = to - header;
        // A move touching a header, footer or position past the data is ignored, with no notify.
        if (fromData < 0 || toData < 0 || fromData >= getData().size() || toData >= getData().size()) {
            return;
        }
        if (fromData < toData) {
            // Adjacent swaps shift each item in between by one, so moving data 0 to 2 turns [A, B,
            // C] into [B, C, A], the same as removing and reinserting.
            for (int i = fromData; i < toData; i++) {
                Collections.swap(getData(), i, i + 1);
            }
        } else {
            for (int i = fromData; i > toData; i--) {
                Collections.swap(getData(), i, i - 1);
            }
        }
        // Notified with adapter positions, header offset included, to match what the RecyclerView
        // shows.
        notifyItemMoved(from, to);
    }
}
