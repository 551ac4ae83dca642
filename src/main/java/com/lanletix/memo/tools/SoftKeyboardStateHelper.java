package com.lanletix.memo.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a root view's layouts to tell when the soft keyboard opens or closes: the keyboard is
 * taken as open while the window's visible frame is short of the screen by more than a quarter
 * of the screen height.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mRootView;
    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final Rect mVisibleFrame = new Rect();
    private boolean mKeyboardOpened;

    public SoftKeyboardStateHelper(View rootView) {
        mRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        mRootView.getWindowVisibleDisplayFrame(mVisibleFrame);
        int screenHeight = mRootView.getRootView().getHeight();
        int heightDiff = screenHeight - mVisibleFrame.bottom;
        if (!mKeyboardOpened && heightDiff > screenHeight / 4) {
            mKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mKeyboardOpened && heightDiff <= screenHeight / 4) {
            mKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    /**
     * Hides the keyboard from the window of the activity behind the context.
     */
    public static void hideKeyboard(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for whatever view takes the focus (callers request it right after).
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /** A view's context may wrap its activity (themes, tinting). */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
