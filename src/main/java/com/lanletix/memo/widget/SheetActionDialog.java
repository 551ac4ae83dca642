/*
 * Shows a bottom-anchored sheet from dialog_bottom_sheet whose only wired action is the cancel
 * view, which closes it. onCreate makes the window full width and as tall as its content, dims the
 * background to half, applies the slide animation and bottom gravity, and then writes the
 * attributes back.
 */
package com.lanletix.memo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanletix.memo.R;

/**
 * 底部面板弹窗
 */
public class SheetActionDialog extends Dialog {

    public SheetActionDialog(Context context) {
        super(context, R.style.BottomSheetStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_sheet);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // This dim level only takes effect together with FLAG_DIM_BEHIND, which is added below.
        params.dimAmount = 0.5f;
        onWindowAttributesChanged(params);
        this.getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(params);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.findViewById(R.id.text_bottom_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheetActionDialog.this.dismiss();
            }
        });
    }
}
