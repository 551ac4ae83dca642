/*
 * Root layout that checks each touch release or cancel before normal dispatch and reports those
 * landing outside the menu image view to a listener. The image is looked up after inflation, and
 * its screen rectangle is measured on the first release and then reused.
 */
package com.lanletix.memo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanletix.memo.R;

public class MainRootView extends LinearLayout {

    private Rect mActionButtonRect;
    private OnEventDetection eventDetection;

    private ImageView mActionButton;

    public MainRootView(Context context) {
        super(context);
    }

    public MainRootView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainRootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventDetection(OnEventDetection eventDetection) {
        this.eventDetection = eventDetection;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Raw coordinates are screen-based, matching getLocationOnScreen, so the test holds
        // wherever this view sits; the event is always dispatched afterwards.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mActionButtonRect == null) {
                // Needs mActionButton, so the inflated layout must contain image_main_open_menu.
                targetActionButtonRect();
            }
            if (!mActionButtonRect.contains((int) ev.getRawX(), (int) ev.getRawY())
                    && eventDetection != null) {
                eventDetection.onDispatchCancel(this, ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void targetActionButtonRect() {

        int[] location = new int[2];
        mActionButton.getLocationOnScreen(location);
        mActionButtonRect = new Rect(location[0],
                location[1],
                location[0] + mActionButton.getWidth(),
                location[1] + mActionButton.getHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mActionButton == null) {
            mActionButton = (ImageView) findViewById(R.id.image_main_open_menu);
        }
    }

    public interface OnEventDetection {
        void onDispatchCancel(View view, MotionEvent motionEvent);
    }

}
