/*
 * A bottom menu of four icons (audio, video, photo, text), each paired with a dot view, that slide
 * upward when opened and hide when closed. After inflation the eight views are collected into one
 * array from bottom to top and hidden. On the first window focus change their sizes are derived
 * from this view's height. On the first open their upward offsets are computed from measured
 * heights and cached. The open flag and cached offsets are saved only while the menu is open, and
 * they are reapplied on restore.
 */
package com.lanletix.memo.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;

/**
 * 底部图标菜单
 */
public class BottomMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * Base lift in dp for the lowest item; converted with dp2px inside calculateOffset.
     */
    private static final int BASE_BOTTOM_TRANSLATE_DP = 70;

    private boolean isOpen;
    /**
     * Cached upward translations, one per entry of items; null until the first open() or a restore
     * supplies them.
     */
    private int[] offsets;

    private ImageView textIconItem;
    private ImageView textItemDot;
    private ImageView photoIconItem;
    private ImageView photoItemDot;
    private ImageView videoIconItem;
    private ImageView videoItemDot;
    private ImageView audioIconItem;
    private ImageView audioItemDot;
    /**
     * Set after the first sizing pass in onWindowFocusChanged, so later focus changes don't resize
     * the views again.
     */
    private boolean isInitialize;

    /**
     * Dots and icons in stacking order from bottom to top; index i is animated by offsets[i].
     */
    private View[] items = new View[8];

    public BottomMenuView(Context context) {
        super(context);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textIconItem = (ImageView) findViewById(R.id.image_menu_item_text);
        textItemDot = (ImageView) findViewById(R.id.image_menu_item_text_dot);

        photoIconItem = (ImageView) findViewById(R.id.image_menu_item_photo);
        photoItemDot = (ImageView) findViewById(R.id.image_menu_item_photo_dot);

        videoIconItem = (ImageView) findViewById(R.id.image_menu_item_video);
        videoItemDot = (ImageView) findViewById(R.id.image_menu_item_video_dot);

        audioIconItem = (ImageView) findViewById(R.id.image_menu_item_audio);
        audioItemDot = (ImageView) findViewById(R.id.image_menu_item_audio_dot);

        // Order matters: each even index is a dot and the next odd index is its icon, with audio
        // lowest and text highest. This matches the alternating gaps in calculateOffset.
        items[0] = audioItemDot;
        items[1] = audioIconItem;
        items[2] = videoItemDot;
        items[3] = videoIconItem;
        items[4] = photoItemDot;
        items[5] = photoIconItem;
        items[6] = textItemDot;
        items[7] = textIconItem;

        // The layout must contain all eight ids, otherwise a null entry fails here; items stay
        // hidden until open().
        for (View view : items) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds cumulative offsets: the first is 1.5 dot heights plus 70dp, then gaps alternate
     * between two dot heights (dot to its icon) and dot plus icon height (icon to next dot). With
     * dot 20px, icon 80px and 70dp = 210px this gives 240, 280, 380, 420, 520, 560, 660, 700. It
     * reads measured heights, so it only gives useful values after layout.
     */
    private int[] calculateOffset() {
        int circleHeight = audioItemDot.getMeasuredHeight();
        int menuHeight = audioIconItem.getMeasuredHeight();
        int offset = circleHeight * 2;
        int offset1 = circleHeight + menuHeight;
        int offsetTmp = (int) (circleHeight * 1.5f);
        int[] offsets = new int[8];
        offsets[0] = offsetTmp + dp2px(getContext(), BASE_BOTTOM_TRANSLATE_DP);
        offsets[1] = offsets[0] + offset;
        offsets[2] = offsets[1] + offset1;
        offsets[3] = offsets[2] + offset;
        offsets[4] = offsets[3] + offset1;
        offsets[5] = offsets[4] + offset;
        offsets[6] = offsets[5] + offset1;
        offsets[7] = offsets[6] + offset;
        return offsets;
    }

    /**
     * Shows all items, then animates each one up by its offset over 300 ms; the flag becomes true
     * at once, not when the animation ends.
     */
    public void open() {
        for (View view : items) {
            view.setVisibility(View.VISIBLE);
        }
        // Offsets are computed lazily on the first open, when views have been measured, and reused
        // afterwards.
        if (offsets == null) {
            offsets = calculateOffset();
        }

        for (int i = 0; i < items.length; i++) {
            View view = items[i];
            view.animate().setDuration(300).translationY(-offsets[i]).start();
        }
        isOpen = true;
    }

    /**
     * Starts 100 ms animations back to translation 0, then sets the items invisible right away
     * without waiting for the animations.
     */
    public void close() {
        for (int i = 0; i < items.length; i++) {
            View view = items[i];
            view.animate().setDuration(100).translationY(0).start();
        }
        for (View view : items) {
            view.setVisibility(View.INVISIBLE);
        }
        isOpen = false;
    }

    /**
     * Converts dp to px using display density and rounds; for example, 70dp at density 3.0 gives
     * 210.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Only closes the menu; a click while it is closed does nothing.
     */
    @Override
    public void onClick(View v) {
        if (isOpen()) {
            close();
        }
    }

    /**
     * Only an open menu writes a SavedState; when closed the plain super state is returned, so
     * restore takes the non-SavedState branch and the menu stays in its default hidden state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (isOpen) {
            SavedState savedState = new SavedState(superState);
            savedState.isOpen = isOpen;
            savedState.offset = offsets;
            return savedState;
        }
        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Restored offsets replace the cache before open(), so the animation uses the saved
            // values instead of measuring again.
            offsets = ss.offset;
            if (ss.isOpen) {
                open();
            } else {
                close();
            }
        }
    }

    /**
     * Sizes the dots and icons once from this view's height minus 70dp and 46dp. The integer math
     * runs before the float division: height 1000px at density 3 leaves 652, 652*7/8 = 570,
     * 570/28.5 = 20px dots and 80px icons.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!isInitialize) {
            int canUseHeight = getHeight() - DimenUtility.dp2px(getContext(), 70) - DimenUtility.dp2px(getContext(), 46);
            float menuDotSize = canUseHeight * 7 / 8 * 1f / 28.5f;
            float menuSize = menuDotSize * 4f;
            Log.d("TAG", "menuDotSize=" + menuDotSize + " menuSize=" + menuSize);

            // Each dot gets a square of menuDotSize, truncated to int.
            ViewGroup.LayoutParams layoutParams = audioItemDot.getLayoutParams();
            layoutParams.height = (int) menuDotSize;
            layoutParams.width = (int) menuDotSize;
            audioItemDot.setLayoutParams(layoutParams);

            layoutParams = videoItemDot.getLayoutParams();
            layoutParams.height = (int) menuDotSize;
            layoutParams.width = (int) menuDotSize;
            videoItemDot.setLayoutParams(layoutParams);

            layoutParams = photoItemDot.getLayoutParams();
            layoutParams.height = (int) menuDotSize;
            layoutParams.width = (int) menuDotSize;
            photoItemDot.setLayoutParams(layoutParams);

            layoutParams = textItemDot.getLayoutParams();
            layoutParams.height = (int) menuDotSize;
            layoutParams.width = (int) menuDotSize;
            textItemDot.setLayoutParams(layoutParams);


            // Each icon gets a square four times the dot size, also truncated.
            layoutParams = audioIconItem.getLayoutParams();
            layoutParams.width = (int) menuSize;
            layoutParams.height = (int) menuSize;
            audioIconItem.setLayoutParams(layoutParams);

            layoutParams = videoIconItem.getLayoutParams();
            layoutParams.width = (int) menuSize;
            layoutParams.height = (int) menuSize;
            videoIconItem.setLayoutParams(layoutParams);

            layoutParams = photoIconItem.getLayoutParams();
            layoutParams.width = (int) menuSize;
            layoutParams.height = (int) menuSize;
            photoIconItem.setLayoutParams(layoutParams);

            layoutParams = textIconItem.getLayoutParams();
            layoutParams.width = (int) menuSize;
            layoutParams.height = (int) menuSize;
            textIconItem.setLayoutParams(layoutParams);

            isInitialize = true;
        }
    }

    /**
     * Parcelable state carrying the open flag and the eight offsets; the Parcel constructor must
     * read fields in the same order writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean isOpen;
        /**
         * Preallocated because readIntArray fills an existing array, and its length must match the
         * length that was written.
         */
        int[] offset = new int[8];


        public SavedState(Parcel source) {
            super(source);
            // 1 means open, matching writeInt in writeToParcel.
            isOpen = source.readInt() == 1;
            source.readIntArray(offset);
        }

        /**
         * Used by onSaveInstanceState, which then fills isOpen and offset.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(isOpen ? 1 : 0);
            out.writeIntArray(offset);
        }
    }


}
