/*
 * Lets an ItemTouchHelper move the rows of a BaseItemDraggableAdapter. getMovementFlags allows
 * drags in all four directions only while the adapter reports itself draggable. onMove passes each
 * accepted step to the adapter's onItemDragMoving. Swipe flags are always zero, so onSwiped is
 * left empty.
 */
package com.ralvador.app.pairing.old.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper 的回调：条目可上下左右拖动（不支持侧滑删除），拖动时让适配器交换数据。
 * The drag itself is started by BaseItemDraggableAdapter from its toggle view.
 */
public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {
    private final BaseItemDraggableAdapter<?, ?> adapter;

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a long press alone never begins a drag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!adapter.isItemDraggable()) {
            // With no drag and no swipe flags, the row ignores touch gestures while dragging is
            // switched off.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Only items of the same kind trade places (a header or footer never moves).
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter swaps the data for these two positions before the move is reported.
        adapter.onItemDragMoving(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so the drag carries on from
        // the target's position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
