/*
 * Shows a full-window share panel and reports the tapped share target to a single
 * OnShareItemListener as an integer code. The constructor decides whether a memo target is
 * offered. onCreate then picks one of two layouts, stretches the window to fill the screen with a
 * dim behind it, and wires a click handler on each target row. The memo row notifies the listener
 * before dismissing, while the other rows dismiss first. Every row skips the callback when the
 * listener is null, so the panel still closes.
 */
package com.lanletix.memo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanletix.memo.R;

/**
 * 分享底部面板弹窗
 */
public class ShareActionDialog extends Dialog {

    /**
     * Codes passed to OnShareItemListener.onShare, each tied to one row in onCreate; for example,
     * a tap on the QQ row delivers 5.
     */
    public static final int SHARE_WEI_XIN = 1;
    public static final int SHARE_CIRCLE = 2;
    public static final int SHARE_MEMO = 3;
    public static final int SHARE_WEIBO = 4;
    public static final int SHARE_QQ = 5;
    public static final int SHARE_ZONE = 6;

    /**
     * 选项点击事件
     */
    private OnShareItemListener onShareItemListener;
    /**
     * When false, onCreate loads dialog_share2 and hides the memo row, so SHARE_MEMO is never
     * delivered.
     */
    private boolean isShareToMemo;

    public ShareActionDialog(Context context, OnShareItemListener onShareItemListener) {
        // Defaults to offering the memo target.
        this(context, onShareItemListener, true);
    }

    public ShareActionDialog(Context context, OnShareItemListener onShareItemListener, boolean isShareToMemo) {
        super(context, R.style.BottomSheetStyle);
        this.onShareItemListener = onShareItemListener;
        this.isShareToMemo = isShareToMemo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be chosen before any findViewById below, because the row ids are looked
        // up in whichever layout is set here.
        if (!isShareToMemo) {
            setContentView(R.layout.dialog_share2);
        } else {
            setContentView(R.layout.dialog_share);
        }
        // The attributes are read from the window, edited and written back, so only width and
        // height change and the other attributes set by the style are kept.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(params);
        this.getWindow().setAttributes(params);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 取消选项
        this.findViewById(R.id.text_bottom_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The hidden row gets no click handler, so it can never report SHARE_MEMO.
        if (!isShareToMemo) {
            this.findViewById(R.id.ll_share_item_memo).setVisibility(View.GONE);
        } else {
            // 分享到MEMO
            this.findViewById(R.id.ll_share_item_memo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other rows, this one calls the listener before dismissing.
                    if (null != onShareItemListener) {
                        onShareItemListener.onShare(SHARE_MEMO);
                    }
                    dismiss();
                }
            });
        }

        // 微信朋友圈
        this.findViewById(R.id.ll_share_item_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the panel closes even when no listener is set.
                dismiss();
                if (null != onShareItemListener) {
                    onShareItemListener.onShare(SHARE_CIRCLE);
                }
            }
        });
        // 微信
        this.findViewById(R.id.ll_share_item_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != onShareItemListener) {
                    onShareItemListener.onShare(SHARE_WEI_XIN);
                }
            }
        });
        // 微博
        this.findViewById(R.id.ll_share_item_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != onShareItemListener) {
                    onShareItemListener.onShare(ShareActionDialog.SHARE_WEIBO);
                }
            }
        });
        // QQ
        this.findViewById(R.id.ll_share_item_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != onShareItemListener) {
                    onShareItemListener.onShare(SHARE_QQ);
                }
            }
        });
        // QQ空间
        this.findViewById(R.id.ll_share_item_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != onShareItemListener) {
                    onShareItemListener.onShare(SHARE_ZONE);
                }
            }
        });
    }

    /**
     * 设置点击事件监听
     */
    public void setOnShareItemListener(OnShareItemListener onShareItemListener) {
        // The click handlers read this field at tap time, so a listener set after the dialog is
        // shown still receives the next tap.
        this.onShareItemListener = onShareItemListener;
    }

    /**
     * 分享选项点击事件
     */
    public interface OnShareItemListener {
        /**
         * shareType is one of the SHARE_ constants above.
         */
        void onShare(int shareType);
    }

}
