/*
 * Search bar that starts as a tappable mask: tapping it swaps in the input bar and raises the
 * keyboard, and the cancel text swaps back and hides the keyboard. A search action from the
 * keyboard, or an Enter key-down, hides the keyboard and passes the typed text to the registered
 * listener when it is not empty. The host context must be an Activity, because hiding the keyboard
 * casts it to one.
 */
package com.lanletix.memo.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanletix.memo.R;

public class CommonSearchBar extends FrameLayout {

    private View mSearchActionMaskView;
    private View mSearchInputBar;
    private EditText mSearchContentEditText;
    private TextView mSearchCancelTextView;
    private OnSearchInputListener mOnSearchInputListener;

    public CommonSearchBar(@NonNull Context context) {
        this(context, null);
    }

    public CommonSearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSearchBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {

        setBackgroundColor(getContext().getResources().getColor(R.color.colorDivider));

        // Inflates with this bar as parent and attaches it, so root is this bar and the lookups
        // below find the inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_common_search_bar, this, true);

        mSearchActionMaskView = root.findViewById(R.id.ll_search_action_mask);
        mSearchInputBar = root.findViewById(R.id.ll_search_input_bar);
        mSearchContentEditText = (EditText) root.findViewById(R.id.edit_text_search_content);
        mSearchCancelTextView = (TextView) root.findViewById(R.id.text_search_cancel);

        mSearchActionMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchActionMaskView.setVisibility(GONE);
                mSearchInputBar.setVisibility(VISIBLE);
                showKeyboardAtView(mSearchContentEditText);
            }
        });

        mSearchCancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchActionMaskView.setVisibility(VISIBLE);
                mSearchInputBar.setVisibility(GONE);
                hideKeyboardForCurrentFocus();
            }
        });

        // Returning true consumes the action; empty text, other actions and Enter key-up return
        // false and leave default handling.
        mSearchContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardForCurrentFocus();
                    if (getSearchKeywords().length() > 0) {
                        if (mOnSearchInputListener != null) {
                            mOnSearchInputListener.onDone(getSearchKeywords());
                        }
                        return true;
                    }
                } else if (actionId == EditorInfo.IME_NULL && event != null) {
                    // Enter without an IME action arrives as IME_NULL with a key event; only its
                    // key-down searches, so the matching key-up does not search a second time.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                hideKeyboardForCurrentFocus();
                                if (getSearchKeywords().length() > 0) {
                                    if (mOnSearchInputListener != null) {
                                        mOnSearchInputListener.onDone(getSearchKeywords());
                                    }
                                    return true;
                                }
                        }
                    }
                }
                return false;
            }
        });

    }

    public void setOnSearchInputListener(OnSearchInputListener searchInputListener) {
        mOnSearchInputListener = searchInputListener;
    }

    /**
     * Gives callers direct access to the search field.
     */
    public EditText getActiveView() {
        return mSearchContentEditText;
    }

    public String getSearchKeywords() {
        // The text is not trimmed, so a field holding only spaces counts as non-empty and is
        // passed on.
        return mSearchContentEditText.getText().toString();
    }

    private void hideKeyboardForCurrentFocus() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a focused view its window token is used to hide the keyboard; with none, the
        // keyboard is toggled instead.
        if (((Activity) getContext()).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }


    }

    private void showKeyboardAtView(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline; focus is not moved to the field here.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public interface OnSearchInputListener {
        void onDone(String keywords);
    }
}
