/*
 * Shows a fixed two-choice bubble menu for picking a sort rule, with a tick icon marking the
 * current choice. The constructor inflates the same popup_window layout and builds two rows, each
 * a tick followed by a label. Each row's handler moves the tick to that row, reports a fixed index
 * 0 or 1 to the listener and dismisses; the content is then measured. showPopupWindow toggles the
 * popup under an anchor and places the bubble arrow after layout. Tick visibility lives in the two
 * ImageViews captured by the handlers, so the choice persists across repeated shows of the same
 * instance.
 */
package com.lanletix.memo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;

public class PopupWindowMenu2 extends PopupWindow implements View.OnClickListener {
    /**
     * Labels for the two rows; row i reports position i to the listener, so this order must match
     * what the caller means by 0 and 1.
     */
    private static final String[] SEARCH_RULE_TEXT = new String[]{"最近更新的回忆", "最受欢迎的回忆"};


    public interface OnItemClickListener {
        /**
         * item被点击时回调
         *
         * @param pos 点击的item索引(从0开始);
         */
        void onMenuItemClick(int pos);
    }

    /**
     * May be null; the row handlers then only move the tick and dismiss.
     */
    private OnItemClickListener itemClickListener;
    private View contentView;
    private LinearLayoutCompat container;
    private BubbleLayout bubbleLayout;

    /**
     * Starts with the first row ticked and no listener.
     */
    public PopupWindowMenu2(Activity context) {
        this(context, 0, null);
    }

    /**
     * selectIndex 0 ticks the first row; any other value, including a negative one or one above 1,
     * ticks the second.
     */
    public PopupWindowMenu2(Activity context, int selectIndex, OnItemClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window, null);
        context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置SelectPicPopupWindow的View
        this.setContentView(contentView);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        container = (LinearLayoutCompat) contentView.findViewById(R.id.ll_menu_item_container);
        bubbleLayout = (BubbleLayout) contentView.findViewById(R.id.bubble_layout);


        itemClickListener = clickListener;

        int padding = DimenUtility.dp2px(context, 8);
        // Horizontal row holding the tick and then the label, centred and padded 8dp on each side.
        LinearLayout itemContainer = new LinearLayout(context);

        itemContainer.setPadding(padding, padding, padding, padding);
        itemContainer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the padding separates the tick from the label, e.g. 8px at density 2.0 when the
        // padding is 16px.
        layoutParams.rightMargin = padding / 2;
        final ImageView tickIcon = new ImageView(context);
        tickIcon.setImageResource(R.drawable.tick);
        tickIcon.setLayoutParams(layoutParams);
        TextView textItem = new TextView(context);
        textItem.setText(SEARCH_RULE_TEXT[0]);
        textItem.setGravity(Gravity.CENTER);
        textItem.setTextColor(Color.WHITE);
        itemContainer.addView(tickIcon);
        itemContainer.addView(textItem);

        LinearLayout itemContainer2 = new LinearLayout(context);
        itemContainer2.setPadding(padding, padding, padding, padding);
        itemContainer2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.rightMargin = padding / 2;
        final ImageView tickIcon2 = new ImageView(context);
        tickIcon2.setImageResource(R.drawable.tick);
        tickIcon2.setLayoutParams(layoutParams);
        TextView textItem2 = new TextView(context);
        textItem2.setText(SEARCH_RULE_TEXT[1]);
        textItem2.setGravity(Gravity.CENTER);
        textItem2.setTextColor(Color.WHITE);
        itemContainer2.addView(tickIcon2);
        itemContainer2.addView(textItem2);

        // Rows are added in order, so the first row is child 0 of container, matching
        // SEARCH_RULE_TEXT.
        container.addView(itemContainer);
        container.addView(itemContainer2);
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps each row's tick space reserved, so the labels
                // stay aligned and the popup width does not change with the selection.
                tickIcon2.setVisibility(View.INVISIBLE);
                tickIcon.setVisibility(View.VISIBLE);
                if (itemClickListener != null) {
                    // The index is fixed per row and does not depend on the row's position in
                    // container.
                    itemClickListener.onMenuItemClick(0);
                }
                dismiss();
            }
        });
        itemContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickIcon2.setVisibility(View.VISIBLE);
                tickIcon.setVisibility(View.INVISIBLE);
                if (itemClickListener != null) {
                    itemClickListener.onMenuItemClick(1);
                }
                dismiss();
            }
        });
        // Sets the initial tick; after this the row handlers keep exactly one of the two visible.
        if (selectIndex == 0) {
            tickIcon2.setVisibility(View.INVISIBLE);
            tickIcon.setVisibility(View.VISIBLE);
        } else {
            tickIcon2.setVisibility(View.VISIBLE);
            tickIcon.setVisibility(View.INVISIBLE);
        }
        // Natural-size measurement, read later through getMeasuredWidth when the arrow is
        // positioned.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onClick(View v) {
        // Maps a direct child of container to its position (-1 for any other view), reports it and
        // dismisses.
        int index = container.indexOfChild(v);
        if (itemClickListener != null) {
            itemClickListener.onMenuItemClick(index);
        }
        dismiss();
    }

    /**
     * Toggle: shows the popup under parent when hidden and dismisses it when showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The x offset is half of parent's layout-params width in pixels, not its measured
            // width; e.g. a width of 200 gives 100.
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
            getContentView().post(new Runnable() {
                @Override
                public void run() {
                    // The arrow is 32dp in from the right edge of the measured content; e.g. 280px
                    // at density 3.0 gives 280 - 96 = 184px.
                    int p = getContentView().getMeasuredWidth() - DimenUtility.dp2px(contentView.getContext(), 32);
                    bubbleLayout.setArrowPosition(p);
                }
            });


        } else {
            this.dismiss();
        }
    }
}
