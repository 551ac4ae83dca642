/*
 * Vertical, right-aligned pair of small gray lines that show a timestamp string as a date and a
 * time, with a custom gray divider drawn between them. setTime formats each part through Utils and
 * memoizes the results per timestamp string, and each line ends with a white "." span appended
 * after its text. MyDrawable paints the divider bar, and MyRelativeSizeSpan is a size span that
 * also forces bold.
 */
package com.lanletix.memo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.lanletix.bitmap.logger.Log;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.view.FontTextView;

import java.util.HashMap;

public class FeedTimeView extends LinearLayout {

    FontTextView mDateTextView;
    FontTextView mTimeTextView;
    /**
     * Keyed by the raw timestamp string; entries are added only for non-empty results and never
     * removed, so they grow with each distinct timestamp shown.
     */
    HashMap<String, String> dateFormatCache = new HashMap<>();
    HashMap<String, String> timeFormatCache = new HashMap<>();

    public FeedTimeView(Context context) {
        this(context, null);
    }

    public FeedTimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {

        setOrientation(VERTICAL);
        // Gravity on the layout keeps both children at the right edge; each text view also
        // right-aligns its own text.
        setGravity(Gravity.RIGHT);

        mDateTextView = new FontTextView(getContext());
        mDateTextView.setGravity(Gravity.RIGHT);
        mDateTextView.setTextSize(12);
        mDateTextView.setTextColor(getContext().getResources().getColor(R.color.colorGray));

        mTimeTextView = new FontTextView(getContext());
        mTimeTextView.setGravity(Gravity.RIGHT);
        mTimeTextView.setTextSize(12);
        mTimeTextView.setTextColor(getContext().getResources().getColor(R.color.colorGray));

        addView(mDateTextView);
        addView(mTimeTextView);

        // SHOW_DIVIDER_MIDDLE draws the divider only between the two lines; its intrinsic height
        // of 2 px is the gap reserved for it.
        setDividerDrawable(new MyDrawable(getContext()));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }


    private void setTime(long time) {

    }

    /**
     * Date and time are handled separately: a cache hit is reused, a miss is formatted and cached
     * only if non-empty, and an empty result leaves just the white dot.
     */
    public void setTime(String timeStamp) {

        String date = dateFormatCache.get(timeStamp);
        String time = timeFormatCache.get(timeStamp);
        if (!TextUtils.isEmpty(date)) {

            setSpannableStringDate(date);

        } else {
            date = Utils.getYYYYMMDDFormatTime(timeStamp);
            if (!TextUtils.isEmpty(date)) {
                setSpannableStringDate(date);
                dateFormatCache.put(timeStamp, date);
            } else {
                // Cleared first so append adds the dot to empty text rather than to the previous
                // timestamp's date.
                mDateTextView.setText("");

                SpannableString spannableString = new SpannableString(".");
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDateTextView.append(spannableString);
            }
        }

        if (!TextUtils.isEmpty(time)) {
            mTimeTextView.setText(time);

            SpannableString spannableString = new SpannableString(".");
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTimeTextView.append(spannableString);

        } else {
            time = Utils.getHHMMFormatTime(timeStamp);
            if (!TextUtils.isEmpty(time)) {
                mTimeTextView.setText(time);

                SpannableString spannableString = new SpannableString(".");
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTimeTextView.append(spannableString);

                timeFormatCache.put(timeStamp, time);
            } else {
                mTimeTextView.setText("");

                SpannableString spannableString = new SpannableString(".");
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTimeTextView.append(spannableString);
            }
        }
    }

    private void setSpannableStringDate(String date) {
        SpannableString spannableString = new SpannableString(date);
        // Enlarges the last two characters to 1.5 times, e.g. characters 8 and 9 of a 10-character
        // date; the date needs at least two characters or the span start is negative.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), date.length() - 2, date.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDateTextView.setText(spannableString);
        spannableString = new SpannableString(".");
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDateTextView.append(spannableString);
        Log.d("TAG", "setSpannableStringDate");
    }

    public static class MyDrawable extends Drawable {

        private Paint mPaint;
        private Context context;

        public MyDrawable(Context context) {

            this.context = context;

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(context.getResources().getColor(R.color.colorGray));
            mPaint.setStyle(Paint.Style.FILL);


        }

        @Override
        public void draw(@NonNull Canvas canvas) {

            Rect rect = getBounds();
            // The offsets come from dp values, so they scale with screen density.
            int pading = DimenUtility.dp2px(context, 48);
            int leftPading = DimenUtility.dp2px(context, 50);
            int height = DimenUtility.dp2px(context, 1);

            // Moving the bounds right by 48 dp and then taking 50 dp off the right edge leaves a
            // bar that starts 48 dp in and ends 2 dp short of the original right; top and bottom
            // both rise 1 dp, so its height is kept.
            rect.offset(pading, 0);
            rect.right = rect.right - leftPading;
            rect.top = rect.top - height;
            rect.bottom = rect.bottom - height;

            canvas.drawRect(rect, mPaint);

        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicHeight() {
            // Height in pixels the LinearLayout reserves between its children for this divider.
            return (int) 2;
        }

        @Override
        public int getIntrinsicWidth() {
            return 0;
        }

        public float getTextScaleSize() {
            // 16 sp converted to pixels for this drawable's context.
            return DimenUtility.sp2px(context, 16);
        }

    }

    /**
     * Like RelativeSizeSpan but also switches to the default bold typeface; measure and draw apply
     * the same change so the laid-out width matches the drawn text.
     */
    public static class MyRelativeSizeSpan extends MetricAffectingSpan {

        private final float mProportion;

        /**
         * Creates a size-change span by a proportion.
         *
         * @param proportion the proportion, e.g. 0.5f for "half size", 2.f for
         *                   "double size".
         */
        public MyRelativeSizeSpan(float proportion) {
            mProportion = proportion;
        }

        public MyRelativeSizeSpan(Parcel src) {
            // Reads the single float that writeToParcelInternal writes; the two must stay in step.
            mProportion = src.readFloat();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            writeToParcelInternal(dest, flags);
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
            dest.writeFloat(mProportion);
        }

        /**
         * Returns the size change proportion.
         */
        public float getSizeChange() {
            return mProportion;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Example: a proportion of 1.5 on a 24 px paint gives 36 px.
            ds.setTextSize(ds.getTextSize() * mProportion);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            ds.setTextSize(ds.getTextSize() * mProportion);

            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
