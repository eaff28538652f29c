/*
 * Shows a stack of adapter views and lets the user drag the top one off to the left or right.
 * layoutCards rebuilds every visible child from topIndex on each adapter change and after each
 * exit. onInterceptTouchEvent decides whether a horizontal drag has begun; onTouchEvent then moves
 * and tilts the top card and, on release, either calls exitTopCard or animates the card back.
 * exitTopCard advances topIndex and reports the exit, and how many cards are left, through
 * OnSwipeFlingListener.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * A deck of cards over an adapter: the item at the top index lies on top, with up to maxVisible
 * cards under it. A card dragged far enough to a side, or removed by removeTopCard, leaves the
 * deck and the next item comes on top. The adapter keeps its items; the deck only moves on.
 */
public class SwipeFlingView extends FrameLayout {
    /**
     * onAdapterAboutToEmpty is called when this many cards or fewer remain.
     */
    private static final int ABOUT_TO_EMPTY = 3;
    private BaseAdapter adapter;
    private View emptyView;
    private int topIndex = 0;
    private int maxVisible = 3;
    private OnSwipeFlingListener swipeListener;
    private OnItemClickListener itemClickListener;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * Any change or invalidation of the adapter rebuilds the whole deck from the current topIndex.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutCards();
        }

        @Override
        public void onInvalidated() {
            layoutCards();
        }
    };

    public SwipeFlingView(Context context) {
        super(context);
    }

    public SwipeFlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A new adapter always starts from its first item.
        topIndex = 0;
        adapter.registerDataSetObserver(observer);
        layoutCards();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Takes effect at the next rebuild; the cards already on screen stay as they are.
     */
    public void setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
    }

    public void setOnSwipeFlingListener(OnSwipeFlingListener listener) {
        swipeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Takes the top card off the deck, as a fling to the right does.
     */
    public void removeTopCard() {
        // Posted: the caller may be the top card's own animation callback, during a draw.
        post(new Runnable() {
            @Override
            public void run() {
                View top = getTopCard();
                // Checked when the runnable runs, not when it is posted, because the deck may have
                // emptied in between; canRightCardExit is not asked on this path.
                if (top != null && remaining() > 0) {
                    exitTopCard(top, true);
                }
            }
        });
    }

    /**
     * Items an adapter took without notifying (FlippedCardAdapter.addPhotos) are laid out here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0 && remaining() > 0) {
            layoutCards();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View getTopCard() {
        // The last child is the top card, since layoutCards adds the lowest card first and a
        // FrameLayout draws later children above earlier ones.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int remaining() {
        // Clamped at 0 because the adapter may now hold fewer items than topIndex.
        return adapter == null ? 0 : Math.max(0, adapter.getCount() - topIndex);
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(remaining() == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Rebuilds the visible cards: the lowest card first, the top card last, each lower card a
     * little smaller and lower.
     */
    private void layoutCards() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Example: count 7, topIndex 5, maxVisible 3 gives last = min(7, 8) − 1 = 6, so items 6
        // and 5 are built; a maxVisible of 0 or less still shows one card.
        int last = Math.min(adapter.getCount(), topIndex + Math.max(maxVisible, 1)) - 1;
        for (int i = last; i >= topIndex; i--) {
            final int position = i;
            // convertView is null, so the adapter builds each card anew on every rebuild.
            View card = adapter.getView(i, null, this);
            int depth = i - topIndex;
            // Depth 2 gives scale 0.9 and a shift of 60 pixels down.
            card.setScaleX(1f - 0.05f * depth);
            card.setScaleY(1f - 0.05f * depth);
            card.setTranslationY(30f * depth);
            // Only the top card gets a click listener; position is captured per card, so the click
            // reports that card's own item.
            if (depth == 0) {
                card.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClicked(position, adapter.getItem(position));
                        }
                    }
                });
            }
            addView(card);
        }
        updateEmptyView();
    }

    private void exitTopCard(View card, boolean toRight) {
        // The item is read before topIndex moves, so every callback gets the card that left.
        Object item = adapter.getItem(topIndex);
        if (swipeListener != null) {
            swipeListener.onPreCardExit(card, item, toRight);
            swipeListener.onCardExit(card, item, toRight);
        }
        topIndex++;
        // onCardExitEnd comes after this rebuild, when the card view has already been taken out of
        // the deck.
        layoutCards();
        if (swipeListener != null) {
            swipeListener.onCardExitEnd(card, item, toRight);
        }
        // Example: four items on the first exit leave 3, which gives onNewCardShown and
        // onAdapterAboutToEmpty(3). The last exit gives onAdapterAboutToEmpty(0) and
        // onAdapterEmpty, but no onNewCardShown.
        int left = remaining();
        if (swipeListener != null) {
            if (left > 0) {
                swipeListener.onNewCardShown();
            }
            if (left <= ABOUT_TO_EMPTY) {
                swipeListener.onAdapterAboutToEmpty(left);
            }
            if (left == 0) {
                swipeListener.onAdapterEmpty();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View top = getTopCard();
        if (top == null || remaining() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture only after more than 20 pixels of sideways movement that also
                // exceeds the vertical movement, so taps and vertical scrolls stay with the
                // children.
                if (Math.abs(ev.getX() - downX) > 20 && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (swipeListener != null) {
                        swipeListener.onStartDragCard();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopCard();
        if (!dragging || top == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                // Rotation reaches 20 degrees at a drag of the full width, and scroll progress
                // reaches ±1 at half the width: width 900 and dx 300 give about 6.7 degrees and
                // 0.67.
                top.setRotation(dx / Math.max(getWidth(), 1) * 20f);
                if (swipeListener != null) {
                    swipeListener.onScroll(top, Math.max(-1f, Math.min(1f, dx / Math.max(getWidth() / 2f, 1))));
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled drag is settled like a release, so it can still make the card exit.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (swipeListener != null) {
                    swipeListener.onEndDragCard();
                }
                boolean toRight = dx > 0;
                boolean allowed = swipeListener == null
                        || (toRight ? swipeListener.canRightCardExit() : swipeListener.canLeftCardExit());
                // The card leaves only past one third of the width (300 px at width 900) and only
                // when the listener allows that side; with no listener, both sides are allowed.
                if (Math.abs(dx) > getWidth() / 3f && allowed) {
                    exitTopCard(top, toRight);
                } else {
                    // Springs back over 200 ms, and the card stays on top.
                    top.animate().translationX(0).rotation(0).setDuration(200);
                    if (swipeListener != null) {
                        swipeListener.onSwipeCancelled();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, Object item);
    }

    public interface OnSwipeFlingListener {
        void onStartDragCard();

        boolean canLeftCardExit();

        boolean canRightCardExit();

        void onPreCardExit(View view, Object item, boolean isRightMotion);

        void onCardExit(View view, Object item, boolean isRightMotion);

        void onCardExitEnd(View view, Object item, boolean isRightMotion);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onAdapterEmpty();

        void onScroll(View view, float scrollProgressPercent);

        void onEndDragCard();

        void onSwipeCancelled();

        void onNewCardShown();
    }
}
