/*
 * Shows up to ten ranked items as a horizontal strip of overlapping cards inside a large inner
 * container, each card with its image and a numbered rank badge. setData sizes the card arrays and
 * computes each card's offset. Card views are then created lazily by updateItemPositions, but only
 * once they come within one step of the visible width. Focus moves through chooseItem, which hands
 * focus from one card view to the next and sets targetScroll; computeScroll then eases scrollPos
 * toward that target on each frame and repositions the cards. Touch drags, taps, and the left,
 * right and OK keys all work on the same focusIndex and scroll state.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.focus.FocusListener;
import app.focus.FocusableView;

public class ViewRank extends BaseView {
    public ViewRank(Context context) {
        super(context);
        initView(null);
    }

    public ViewRank(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Called with a null parent, this view, focusIndex and id 0, both for the OK key and for a tap
     * on a card.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Card views by position; an entry stays null until createItemView builds it.
     */
    private View[] itemViews;
    private float scrollOnDown;
    private BaseView container;
    private int viewHeight, viewWidth;
    /**
     * Left edge of each card in content coordinates, itemStep times its index; same length as
     * itemViews.
     */
    private float[] itemOffsets; //arrStart Item view
    private int focusIndex = 0;
    /**
     * Shift added to every card's x: half the spare width when the strip is centred and fits,
     * otherwise padding.
     */
    private float centerOffset = 0; //item dau tien
    /**
     * scrollPos is the scroll currently drawn, and targetScroll is where computeScroll is easing
     * toward.
     */
    private float scrollPos = 0; //x view
    private float targetScroll = 0; //x view

    private int padding = 0; //padding of parent
    private boolean centered = true; //set item in center
    private boolean scrollEnabled = true; //scroll view
    private boolean focusEnabled = true; //focus item
    private boolean infinityEnabled = false; // lap vo tan
    private int childWidth, childHeight; // width-height inittem

    private Vector<RankItem> items = null; //data to diplay
    private int itemStep, itemGap;
    private int itemCount = 0; //total item, at most 10
    /**
     * One badge per position 0 to 9, matching the ten-card cap applied in setData.
     */
    private int[] rankIcons = {
            DrawableIds.rankIcon1,
            DrawableIds.rankIcon2,
            DrawableIds.rankIcon3,
            DrawableIds.rankIcon4,
            DrawableIds.rankIcon5,
            DrawableIds.rankIcon6,
            DrawableIds.rankIcon7,
            DrawableIds.rankIcon8,
            DrawableIds.rankIcon9,
            DrawableIds.rankIcon10
    };

    private void initView(AttributeSet attrs) {
        focusable = true;
        container = new BaseView(getContext());
        // All cards are added to this container and placed with setX; relayoutItems and setPadding
        // only move it vertically.
        addView(container, ScreenScaler.scaleSize(2000), ScreenScaler.scaleSize(1200));
    }

    public void setScrollListener(TVHorizonGridView.ScrollListener scrollListener) {
    }

    /**
     * Set Item size
     */
    public void setChildSize(int width, int height) {
        this.childWidth = width;
        this.childHeight = height;
    }

    public void setItemStep(int step, int gap) {
        this.itemStep = step;
        this.itemGap = gap;
    }

    @Override
    public void computeScroll() {
        // Each frame closes 20% of the gap, e.g. from 0 toward 100 it goes 20, 36, 48.8 and so on,
        // and snaps once within 1 pixel; invalidate keeps the frames coming until it settles.
        if (scrollPos != targetScroll) {
            scrollPos = scrollPos * 0.8f + targetScroll * 0.2f;
            if (Math.abs(scrollPos - targetScroll) < 1) {
                scrollPos = targetScroll;
            }
            updateItemPositions();
            invalidate();
        }
    }

    public int getCurrentFocus() {
        return focusIndex;
    }

    @Override
    public boolean onFocusGained() {
        ChannelPlayer.log("checkCurrentFocus: "+focusIndex);
        chooseItem(focusIndex, false);
        boolean prHasFocus = super.onFocusGained();
        return prHasFocus;
    }

    @Override
    public boolean isFocusActive() {
        return super.isFocusActive();
    }


    @Override
    public boolean onDown(MotionEvent e) {
        boolean prDown = super.onDown(e);
        this.scrollOnDown = scrollPos;
        return prDown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging the finger left makes e1.x greater than e2.x, so the target grows from the
        // scroll saved in onDown.
        this.targetScroll = scrollOnDown + (e1.getX() - e2.getX());
        if (items != null && items.size() > 0) {
            // Caps the drag so the last card stays in view, e.g. 10 cards of step 200, width 1000
            // and padding 0 give a cap of 1800 - 1000 + 200 = 1000.
            if(targetScroll > (itemOffsets[itemOffsets.length-1] - (viewWidth-padding*2))+itemStep)
                targetScroll = itemOffsets[itemOffsets.length-1] - (viewWidth-padding*2)+itemStep;
        }
        if (targetScroll < 0) targetScroll = 0;
        refreshView();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Create ItemView
     */
    private void createItemView(final int position) {
        // Each position is inflated only once; later calls only move the existing view.
        if (itemViews[position] != null)
            return;
        ChannelPlayer.log("genView "+position);
        final BaseView itemView = (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.rankItem, null);
        ImageView iview = itemView.findViewById(ViewIds.rankImage);
        TvHelper.loadImageRound(ScreenScaler.activity, iview, items.get(position).getImageUrl());
        ((ImageView) itemView.findViewById(ViewIds.rankIcon)).setImageResource(rankIcons[position]);
        itemView.setFocusViewListener(new FocusListener() {
            @Override
            public void onUnfocused() {
                itemView.findViewById(ViewIds.focusBorder).setVisibility(INVISIBLE);
                // Lower positions get a higher z, so on overlap each card sits over the one after
                // it; losing focus restores that order.
                itemView.setZ(itemCount + 1 - position);
                TvHelper.scaleView(itemView,200,1.0f);
                ChannelPlayer.log("checkUnfocusViewRank: " + position);
            }

            @Override
            public void onFocused() {
                itemView.findViewById(ViewIds.focusBorder).setVisibility(VISIBLE);
                // itemCount + 1 is above every unfocused card, so the enlarged focused card is
                // drawn on top.
                itemView.setZ(itemCount + 1);
                itemView.bringToFront();
                TvHelper.scaleView(itemView,200,1.06f);
                ChannelPlayer.log("checkUnfocusViewRank: focus  " + position);
            }
        });

        itemViews[position] = itemView;

        container.addView(itemViews[position], childWidth, childHeight);
        // Provisional x; updateItemPositions sets the real one, using the same -100 shift.
        itemViews[position].setX(itemStep * position-100);
        itemViews[position].setY(0);
        itemViews[position].setZ(itemCount + 1 - position);
        // A card created while already holding focus must take focus itself, since chooseItem ran
        // before the view existed.
        if (position == focusIndex && isFocusActive()) {
            if (itemViews[position] instanceof BaseView)
                ((BaseView) itemViews[position]).gainFocus();
        }

    }

    private void relayoutItems() {
        if (items == null || items.size() == 0)
            return;
        ////Define start item
        for (int i = 0; i < itemOffsets.length; i++) {
            // e.g. with itemStep 200 the offsets are 0, 200, 400 and so on.
            itemOffsets[i] = itemStep * i; //calculate Item to get x item
        }
        int[] size = this.getContentSize();
        int w = size[0]; // w total
        int h = size[1]; // h total
        // Before the first measure, the size is read from the layout params, which must be
        // RelativeLayout params.
        if (viewWidth == 0) {
            viewHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
            viewWidth = ((RelativeLayout.LayoutParams) getLayoutParams()).width;
        }
        //Nểu w item nhoe hón w viewRank thì center viewRank
        //padding  parent if have
        container.setY(viewHeight / 2 - h / 2);
        // e.g. viewWidth 1000 and 3 cards of step 200 (w 600) give 200, which is used as the
        // shift; a negative value means the strip overflows, and padding is used instead.
        int retang = viewWidth / 2 - w / 2;
        //if use centered and if w item hon w rank
        centerOffset = centered && retang >= 0 ? retang : padding;
        // Jumps the scroll to the focused card without animation, now that offsets and centring
        // are known.
        chooseItem(focusIndex, false);
        this.invalidate();
    }

    private boolean moveToNext() {
        if (this.items == null || this.items.size() == 0)
            return false;
        // With infinity on, the right key on the last item is consumed but focus does not move.
        if (infinityEnabled && focusIndex == items.size() - 1)
            return true;
        int prev = focusIndex + 1;
        // With no next item nothing moves, but true is still returned so the key is consumed; past
        // position 9, chooseItem refuses the index.
        if (prev < items.size()) {
            chooseItem(prev, true);
        }
        return true;
    }

    private boolean moveToPrevious() {
        if (this.items == null || this.items.size() == 0)
            return false;
        if (infinityEnabled && focusIndex == 0)
            return true;
        int prev = focusIndex - 1;
        if (prev >= 0) {
            chooseItem(prev, true);
        }
        return true;
    }

    private boolean handleUpKey() {
        return false;
    }

    private boolean handleDownKey() {
        return false;
    }

    /***
     * Moves the focus to the item at index and scrolls to it.
     */
    public boolean chooseItem(int index, boolean focusAfter) {
        ChannelPlayer.log("checkChoose "+index);
        // Only positions below both the item count and ten are accepted, matching the array sizes.
        if (items == null || items.size() == 0 || index < 0 || index >= Math.min(items.size(),10))
            return false;

        // The old card loses focus before focusIndex changes, so its listener restores its border,
        // z and scale.
        if (itemViews[focusIndex] instanceof BaseView)
            ((BaseView) itemViews[focusIndex]).loseFocus();

        focusIndex = index;
        if (focusIndex < 0)
            focusIndex = 0;
        if (focusIndex >= items.size())
            focusIndex = items.size() - 1;
        if (itemViews[focusIndex] instanceof BaseView)
            ((BaseView) itemViews[focusIndex]).gainFocus();
        ChannelPlayer.log("checkjsjsjs");
        // focusAfter decides whether the scroll is animated or immediate.
        scrollToItem(focusIndex, focusAfter);

        return true;
    }

    public void scrollToItem(int index, boolean smooth) {
        if (items == null || items.size() == 0)
            return;

        // interval view
        int itemWidth = viewWidth - padding * 2;// padding to fit
        //w item
        int contentWidth = this.getContentSize()[0];
        // itemWidth is the visible width inside the padding, not a card width; content that fits
        // needs no scroll.
        if (contentWidth <= itemWidth)
            this.targetScroll = 0;
        else {

            // e.g. visible 1000, step 200, 10 cards (content 2000): index 5 (offset 1000) is not
            // below 500 nor above 2000 - 500 - 100 = 1400, so the target is 1000 - 400 = 600 and
            // the card is centred; index 8 (1600) gives the end scroll 1000.
            int i = (int) itemOffsets[index];
            if (i < itemWidth / 2) { //use first item
                this.targetScroll = 0;
            } else if (i > contentWidth - padding - itemWidth / 2 - itemStep / 2) {//use last item
                this.targetScroll = contentWidth - itemWidth;
            } else
                this.targetScroll = i - (itemWidth - itemStep) / 2;
        }

        // The immediate path positions cards now; the smooth path relies on computeScroll after
        // invalidate.
        if (!smooth) {
            scrollPos = targetScroll;
            updateItemPositions();
        } else
            invalidate();
    }

    /**
     * Width is itemCount * itemStep and height is childHeight.
     */
    private int[] getContentSize() {
        int[] size = new int[2];
        // Width counts itemStep per card and leaves out itemGap.
        size[0] = itemCount * itemStep;
        size[1] = childHeight;
        return size;
    }

    private void updateItemPositions() {
        if (items == null || items.size() == 0)
            return;
        for (int i = 0; i < itemViews.length; i++) {
            // e.g. offset 400, centerOffset 200, scrollPos 0 gives x 500.
            float x = itemOffsets[i] + centerOffset - scrollPos - 100; //-100 for view
            if (itemViews[i] != null) {
                itemViews[i].setX(x);
            }
            // Cards are built only when within one step beyond either visible edge, so off-screen
            // cards cost nothing until scrolled near.
            if (x >= -itemStep && x <= viewWidth + itemStep) {
                createItemView(i);
                itemViews[i].setX(x);
            }
        }
    }

    public void setCenter(boolean center) {
        // The flag only affects layout when relayoutItems or setPadding next recomputes
        // centerOffset.
        this.centered = center;
        invalidate();
    }

    public void setData(Vector<RankItem> rankItems) {
        items = rankItems;
        focusIndex = 0;
        // Old card views are removed even when the new data is null; in that case the old arrays
        // are kept.
        container.removeAllViews();
        if (items == null)
            return;
        itemViews = new View[Math.min(items.size(), 10)];
        itemOffsets = new float[Math.min(items.size(), 10)];
        itemCount =  Math.min(items.size(), 10);
        // Offsets must be computed before updateItemPositions reads them to place and create the
        // visible cards.
        relayoutItems();
        updateItemPositions();
        refreshView();
        chooseItem(focusIndex, false);
    }

    public void setInfinityEnable(boolean inifity) {
        this.infinityEnabled = inifity;
    }

    public void setItemClick(AdapterView.OnItemClickListener itemClick) {
        this.itemClickListener = itemClick;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        if (items == null)
            return;
        int[] size = this.getContentSize();
        int w = size[0]; // w total
        int h = size[1]; // h total
        // Unlike relayoutItems, this always reads the layout params, which must already be
        // RelativeLayout params.
        viewHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
        viewWidth = ((RelativeLayout.LayoutParams) getLayoutParams()).width;
        //Nểu w item nhoe hón w viewRank thì center viewRank
        //padding  parent if have
        container.setY(viewHeight / 2 - h / 2);
        // Centres within the width left after padding on both sides, e.g. width 1000, padding 50
        // and 3 cards of 200 give 450 - 300 = 150.
        int retang = (viewWidth - padding * 2) / 2 - w / 2;
        //if use centered and if w item hon w rank
        centerOffset = centered && retang >= 0 ? retang : padding;
        ChannelPlayer.log("setPadding "+centerOffset);
        this.invalidate();
    }

    @Override
    protected void onTouchClick(int x, int y) {
        // Converts the tap into container coordinates so it can be compared with the cards' x and
        // y.
        x = (int) (-container.getX() + x);
        y = (int)( -container.getY() + y);
        for (int i=0;itemViews != null && i< itemViews.length;i++){
            if(itemViews[i] != null){
                // The hit box is itemStep wide and childHeight high; on overlap, the lower
                // position is checked first and wins.
                if(itemViews[i].getX() < x && itemViews[i].getX()+itemStep > x){
                    if((itemViews[i].getY() < y) && (itemViews[i].getY()+childHeight > y)){
                        chooseItem(i,true);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, this, focusIndex, 0);
                        }
                        return;
                    }
                }
            }
        }
        super.onTouchClick(x, y);
    }

    @Override
    public boolean handleKey(int keyCode) {
        ChannelPlayer.log("TVHorizontal " + keyCode+" -- "+isFocusActive());
        if (isFocusActive()) {
            if (FocusableView.isRightKey(keyCode) && moveToNext()) {
                return true;
            }
            if (FocusableView.isLeftKey(keyCode) && moveToPrevious()) {
                return true;
            }

            // Up and down are never handled here, so they always reach super.handleKey.
            if (FocusableView.isUpKey(keyCode) && handleUpKey())
                return true;

            if (FocusableView.isDownKey(keyCode) && handleDownKey())
                return true;

            // OK is consumed even when no listener is set.
            if (FocusableView.isOkKey(keyCode)) {
                if (this.itemClickListener != null) {
                    itemClickListener.onItemClick(null, this, focusIndex, 0);
                }
                // consume click event.
                return true;
            }
        }
        return super.handleKey(keyCode);
    }


    /**
     * One ranked entry: the image URL shown on its card plus its JSON info, both fixed at
     * construction.
     */
    public static class RankItem {
        private String imageUrl;
        private JsonObject info;

        public RankItem(String imageUrl, JsonObject info) {
            this.imageUrl = imageUrl;
            this.info = info;
        }

        public JsonObject getInfo() {
            return info;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

}
