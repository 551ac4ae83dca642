/*
 * Builds a horizontally scrollable row of text tabs in code: an "all" tab at position 0, then one
 * tab per name from StoryTypeModel. A tab click stores its position, recolours every tab through
 * updateSelection and then passes the position to the listener if one is set. Tabs are added in
 * position order, which lets updateSelection match child index to the selected position.
 */
package com.lanletix.memo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletix.memo.R;
import com.lanletix.memo.modle.StoryTypeModel;

/**
 * Row of story-type tabs above the story lists. Position 0 is "all"; position n (1..7) is story
 * type n of StoryTypeModel, so the listener's position is the story type itself.
 */
public class TopMenuView extends HorizontalScrollView {

    private LinearLayout mTabContainer;
    private int mSelectedPosition;
    private OnTopMenuClickListener mOnTopMenuClickListener;

    public TopMenuView(Context context) {
        this(context, null);
    }

    public TopMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its width so the tabs can extend past the screen and be scrolled; a
        // HorizontalScrollView takes one direct child.
        addView(mTabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        String[] storyTypes = StoryTypeModel.getInstance().getStoryTypes();
        addTab("全部", 0);
        for (int i = 0; i < storyTypes.length; i++) {
            addTab(storyTypes[i], i + 1);
        }
        // Colours the initial state, with position 0 selected since the field starts at zero.
        updateSelection();
    }

    private void addTab(String text, final int position) {
        TextView tab = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(14);
        tab.setText(text);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedPosition = position;
                updateSelection();
                // The listener is optional; a click still moves the highlight without one.
                if (mOnTopMenuClickListener != null) {
                    mOnTopMenuClickListener.onTopMenu(position);
                }
            }
        });
        mTabContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateSelection() {
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabContainer.getChildAt(i);
            // The child index stands for the position, since tabs are added in position order and
            // none are removed.
            tab.setTextColor(getResources().getColor(i == mSelectedPosition ? R.color.colorAccent : R.color.colorGray));
        }
    }

    public void setOnTopMenuClickListener(OnTopMenuClickListener listener) {
        mOnTopMenuClickListener = listener;
    }

    public interface OnTopMenuClickListener {
        void onTopMenu(int position);
    }
}
