/*
 * A FrameLayout that wraps its first child with two tip TextViews, one pinned top and one pinned
 * bottom, added in onFinishInflate. A vertical drag that starts while the content cannot scroll
 * further that way is taken over, either by interception or by this view's own onTouchEvent. The
 * drag then moves the content by half the finger's travel through applyOffset, which also places
 * and shows the tips. Releasing beyond triggerHeight sets the refreshing or loading flag and calls
 * the listener. While either flag is set, touches are neither intercepted nor tracked.
 */
package com.ralvador.app.pairing.old.view.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvador.app.pairing.R;

/**
 * 下拉刷新、上拉加载的容器。Its first child is the scrolling content (a RecyclerView or
 * ListView). Pulling the content down past the trigger height while it is at its top calls
 * onRefresh; pulling it up while it is at its bottom calls onLoadMore. The content stays shifted,
 * with the header or footer text showing, until finishRefresh()/finishLoadMore().
 */
public class PullToRefreshLayout extends FrameLayout {
    private View content;
    private TextView header;
    private TextView footer;
    private OnPullRefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * 60 dp in pixels. It is the tip height, the offset held while refreshing or loading, and the
     * pull needed to trigger.
     */
    private final int triggerHeight;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    /**
     * The content's current translation: positive when pulled down, negative when pulled up.
     * ACTION_UP decides by this value.
     */
    private float offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child in XML. The tips are added after it, so they draw
        // over the content.
        content = getChildAt(0);
        header = buildTip(Gravity.TOP);
        footer = buildTip(Gravity.BOTTOM);
        // Hides both tips and parks them just outside the content's edges.
        applyOffset(0);
    }

    private TextView buildTip(int gravity) {
        TextView tip = new TextView(getContext());
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(getResources().getColor(R.color.text_gray9));
        tip.setVisibility(GONE);
        // Tip height equals triggerHeight, so a held offset of triggerHeight shows the whole tip.
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, gravity));
        return tip;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * 进入刷新状态并回调 onRefresh。Posted, so a listener set right after this call still gets
     * it.
     */
    public void autoRefresh() {
        post(() -> {
            // The flags are checked when the posted action runs, so a pull that already started a
            // refresh or load wins.
            if (!refreshing && !loading) {
                startRefresh();
            }
        });
    }

    public void finishRefresh() {
        // Only the flag and offset are reset; the tip text is rewritten on the next pull or start.
        refreshing = false;
        applyOffset(0);
    }

    public void finishLoadMore() {
        loading = false;
        applyOffset(0);
    }

    private void startRefresh() {
        refreshing = true;
        // The content is held down by exactly triggerHeight, leaving the whole header visible
        // above it.
        applyOffset(triggerHeight);
        header.setText(R.string.ptr_refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        loading = true;
        applyOffset(-triggerHeight);
        footer.setText(R.string.ptr_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void applyOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        // The header and footer are created together, so checking the header covers the footer as
        // well.
        if (header != null) {
            header.setVisibility(value > 0 ? VISIBLE : GONE);
            // Each tip sits just beyond the content edge. With triggerHeight 60 pixels, offset 0
            // puts the header at -60, fully hidden, and offset 40 puts it at -20, showing its
            // lower 40 pixels.
            header.setTranslationY(value - triggerHeight);
            footer.setVisibility(value < 0 ? VISIBLE : GONE);
            footer.setTranslationY(value + triggerHeight);
        }
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) is false when the content is at its top, the only case where a
        // pull down may begin.
        return canRefresh && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return canLoadMore && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or loading, touches pass straight to the content, so a second pull
        // cannot start.
        if (refreshing || loading || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets dragging.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Dragging needs movement beyond the touch slop in a direction the content cannot
                // scroll. downY moves to the point where dragging begins, so the pull starts from
                // 0 instead of jumping by the slop.
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // No child took the touch: follow it here and start a pull the same way.
            if (refreshing || loading || content == null) {
                return super.onTouchEvent(ev);
            }
            // Claiming the down event is what brings the following moves here when no child took
            // the touch.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                return true;
            }
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
                return super.onTouchEvent(ev);
            }
            float dy = ev.getY() - downY;
            if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                dragging = true;
                downY = ev.getY();
            }
            // Moves are consumed even before the slop is passed, so the gesture stays with this
            // view.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half of the finger's travel, and only in the direction the pull started.
                float pull = (ev.getY() - downY) / 2;
                // Example: a finger 150 pixels below the drag start gives pull 75. With
                // triggerHeight 60, the header shows the release text, and lifting the finger
                // there starts a refresh.
                if (pull > 0 && canPullDown()) {
                    applyOffset(pull);
                    header.setText(pull >= triggerHeight ? R.string.ptr_release_refresh : R.string.ptr_pull_refresh);
                } else if (pull < 0 && canPullUp()) {
                    applyOffset(pull);
                    footer.setText(-pull >= triggerHeight ? R.string.ptr_release_load : R.string.ptr_pull_load);
                } else {
                    // Pulling back past the start point, or the content becoming scrollable that
                    // way, snaps the offset to 0 and hides both tips.
                    applyOffset(0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // The choice is made from the last offset applied, not from where the up event
                // lands.
                if (offset >= triggerHeight) {
                    startRefresh();
                } else if (offset <= -triggerHeight) {
                    startLoadMore();
                } else {
                    applyOffset(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never triggers; it only resets the offset.
                dragging = false;
                applyOffset(0);
                return true;
            default:
                // Other actions, such as extra pointers, are consumed with no effect.
                return true;
        }
    }
}
