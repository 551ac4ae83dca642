/*
 * Shows a drop-down bubble menu built from a string array. The constructor inflates the
 * popup_window layout, adds one centred white TextView per string to the item container, and
 * measures the content so its width is known before the popup is shown. Tapping an item reports
 * that item's position in the container to the listener and closes the popup. showPopupWindow
 * toggles the popup under an anchor view and, once it has been laid out, moves the bubble arrow
 * near the right edge. When the isShow flag is set, a tip overlay is shown or hidden from a stored
 * preference and closes with its OK button.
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.tools.SharedPreferenceUtility;

public class PopupWindowMenu extends PopupWindow implements View.OnClickListener {
    public interface OnItemClickListener {
        /**
         * item被点击时回调
         *
         * @param pos 点击的item索引(从0开始);
         */
        void onMenuItemClick(int pos);
    }

    /**
     * Receives item positions; may be null, in which case taps only dismiss the popup.
     */
    private OnItemClickListener itemClickListener;
    private View contentView;
    private LinearLayoutCompat container;
    private BubbleLayout bubbleLayout;
    /**
     * Tip overlay inside the popup; only touched when the constructor's isShow flag is true,
     * otherwise it keeps the visibility given in the layout.
     */
    FrameLayout mSliceTipView;

    CheckBox mTipCheckBox;
    ImageButton mTipOkButton;

    /**
     * Builds an empty menu with no listener: the loop adds no items, so only the layout itself is
     * shown.
     */
    public PopupWindowMenu(Activity context) {
        this(context, new String[0], null);
    }

    public PopupWindowMenu(Activity context, String[] items, OnItemClickListener clickListener) {
        this(context, items, clickListener, false);
    }

    /**
     * items must be non-null because it is iterated directly; each string becomes one child of
     * container in array order, so the index passed back on click equals the array index.
     */
    public PopupWindowMenu(final Activity context, String[] items, OnItemClickListener clickListener, boolean isShow) {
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
        // With focusable and outside-touchable set, a tap outside the popup dismisses it; the
        // background drawable set below is what PopupWindow needs on older platform versions for
        // that outside touch to work.
        this.setOutsideTouchable(true);
        this.update();

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        container = (LinearLayoutCompat) contentView.findViewById(R.id.ll_menu_item_container);
        bubbleLayout = (BubbleLayout) contentView.findViewById(R.id.bubble_layout);
        mSliceTipView = (FrameLayout) contentView.findViewById(R.id.fl_slice_tip);
        mTipCheckBox = (CheckBox) contentView.findViewById(R.id.check_box_tip);
        mTipOkButton = (ImageButton) contentView.findViewById(R.id.image_button_tip_ok);

        // 8dp converted to pixels for the current density, e.g. 16px at density 2.0, used on all
        // four sides of each item.
        int padding = DimenUtility.dp2px(context, 8);
        for (String item : items) {
            TextView textItem = new TextView(context);
            textItem.setGravity(Gravity.CENTER);
            textItem.setTextColor(Color.WHITE);
            textItem.setText(item);
            textItem.setOnClickListener(this);
            textItem.setPadding(padding, padding, padding, padding);
            container.addView(textItem);
        }
        itemClickListener = clickListener;
        // UNSPECIFIED specs give the content its natural size, which showPopupWindow later reads
        // through getMeasuredWidth.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (isShow) {
            // The preference picks VISIBLE or GONE for the tip; GONE removes it from layout so it
            // takes no space in the popup.
            boolean showTip = SharedPreferenceUtility.getIsShowCacheTip(context);

            mTipOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE hides the tip but keeps its space, so the open popup does not
                    // resize; the preference is written only when the box is checked.
                    mSliceTipView.setVisibility(View.INVISIBLE);
                    if (mTipCheckBox.isChecked()) {
                        SharedPreferenceUtility.setHaveShowCacheFlag(context);
                    }
                }
            });
            mSliceTipView.setVisibility(showTip ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Position of the tapped TextView among container's children, which matches its array
        // index; a view that is not a direct child gives -1.
        int index = container.indexOfChild(v);
        if (itemClickListener != null) {
            itemClickListener.onMenuItemClick(index);
        }
        // Dismissed after the callback, and also when no listener is set.
        dismiss();
    }

    /**
     * Acts as a toggle: calling it while the popup is showing closes it instead.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The x offset is half the anchor's layout-params width; for WRAP_CONTENT (-2) or
            // MATCH_PARENT (-1) integer division yields -1 or 0 px.
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
            // Posted so the arrow is placed after the popup has been attached and laid out.
            getContentView().post(new Runnable() {
                @Override
                public void run() {
                    // The arrow sits 32dp left of the content's right edge; e.g. a measured width
                    // of 300px at density 2.0 gives 300 - 64 = 236px.
                    int p = getContentView().getMeasuredWidth() - DimenUtility.dp2px(contentView.getContext(), 32);
                    bubbleLayout.setArrowPosition(p);
                }
            });


        } else {
            this.dismiss();
        }
    }
}
