package com.lanletix.memo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Menu shown over a member of a shared memo: view the member and, for the memo's master, set the
 * member as master or remove the member. An arrow at the top or bottom points at the member.
 * Touches outside reach the list, so tapping the member again can close it.
 */
public class MemberMangePop extends PopupWindow {

    private static final int BACKGROUND_COLOR = 0xEE333333;

    private LinearLayout mRootLayout;
    private ArrowView mTopArrow;
    private ArrowView mBottomArrow;
    private TextView mSetMasterTextView;
    private TextView mRemoveTextView;
    private ItemViewClickCallBack mCallBack;

    public MemberMangePop(Activity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        mRootLayout = new LinearLayout(activity);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        int arrowWidth = (int) (14 * density);
        int arrowHeight = (int) (7 * density);
        mTopArrow = new ArrowView(activity, true);
        mRootLayout.addView(mTopArrow, new LinearLayout.LayoutParams(arrowWidth, arrowHeight));

        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BACKGROUND_COLOR);
        background.setCornerRadius(4 * density);
        itemLayout.setBackground(background);
        addItem(itemLayout, "查看成员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.getMemberInfo();
                }
                dismiss();
            }
        });
        mSetMasterTextView = addItem(itemLayout, "设为管理员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.setMemberAsMaster();
                }
                dismiss();
            }
        });
        mRemoveTextView = addItem(itemLayout, "移除成员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.removeMember();
                }
                dismiss();
            }
        });
        mRootLayout.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mBottomArrow = new ArrowView(activity, false);
        mRootLayout.addView(mBottomArrow, new LinearLayout.LayoutParams(arrowWidth, arrowHeight));

        setContentView(mRootLayout);
        setBackgroundDrawable(null);
        setDirection(1);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCallBack != null) {
                    mCallBack.dismiss();
                }
            }
        });
        updateSize();
    }

    private TextView addItem(LinearLayout itemLayout, String text, View.OnClickListener listener) {
        Context context = itemLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(14);
        item.setTextColor(0xFFFFFFFF);
        item.setGravity(Gravity.CENTER);
        item.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        item.setOnClickListener(listener);
        itemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * The window is sized to its content, so getWidth/getHeight give real sizes for the caller's
     * offsets.
     */
    private void updateSize() {
        mRootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(mRootLayout.getMeasuredWidth());
        setHeight(mRootLayout.getMeasuredHeight());
    }

    public void setItemViewClickCallBack(ItemViewClickCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Only the memo's master sees "set as master" and "remove".
     */
    public void isShowMasterUI(boolean isMaster) {
        mSetMasterTextView.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        mRemoveTextView.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        updateSize();
    }

    /**
     * 0: the menu sits above the anchor, arrow at the bottom pointing down. 1: the menu sits below
     * the anchor, arrow at the top pointing up. Both arrows keep their space, so the height does
     * not change.
     */
    public void setDirection(int direction) {
        mTopArrow.setVisibility(direction == 1 ? View.VISIBLE : View.INVISIBLE);
        mBottomArrow.setVisibility(direction == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the menu placed by layoutGravity relative to the anchor, then moved by the offsets.
     */
    public void showBashOfAnchor(View anchor, LayoutGravity layoutGravity, int xOff, int yOff) {
        int[] offset = layoutGravity.getOffset(anchor, this);
        showAsDropDown(anchor, offset[0] + xOff, offset[1] + yOff);
    }

    public interface ItemViewClickCallBack {
        void getMemberInfo();

        void setMemberAsMaster();

        void removeMember();

        void dismiss();
    }

    /**
     * Position of the window relative to its anchor. The window sits just below the anchor,
     * left-aligned with it, or centred on it with CENTER_HORI.
     */
    public static class LayoutGravity {
        public static final int CENTER_HORI = 0x100;

        private int mLayoutGravity;

        public LayoutGravity(int gravity) {
            mLayoutGravity = gravity;
        }

        /** Offsets for showAsDropDown, whose origin is the anchor's bottom-left corner. */
        int[] getOffset(View anchor, PopupWindow window) {
            int x = 0;
            if ((mLayoutGravity & CENTER_HORI) != 0) {
                x = (anchor.getWidth() - window.getWidth()) / 2;
            }
            return new int[]{x, 0};
        }
    }

    /** Small triangle in the menu's colour. */
    private static class ArrowView extends View {

        private final boolean mPointUp;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ArrowView(Context context, boolean pointUp) {
            super(context);
            mPointUp = pointUp;
            mPaint.setColor(BACKGROUND_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            mPath.reset();
            if (mPointUp) {
                mPath.moveTo(w / 2f, 0);
                mPath.lineTo(w, h);
                mPath.lineTo(0, h);
            } else {
                mPath.moveTo(0, 0);
                mPath.lineTo(w, 0);
                mPath.lineTo(w / 2f, h);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
