/*
 * Maps story type codes 1 to 7 and visibility range codes 0 to 3 to display text, and maps type
 * codes to default background drawables. The localized strings are read once in a static
 * initializer, while the drawable ids live on the lazily created singleton. Each lookup sends
 * out-of-range input to the first entry instead of throwing. The array getters return the internal
 * arrays themselves, so writing to them changes what every caller sees.
 */
package com.lanletix.memo.modle;

import com.lanletix.memo.MemoApplication;
import com.lanletix.memo.R;

/**
 * StoryTypeModel
 */
public class StoryTypeModel {

    private static String[] mStoryTypes = null;
    private static String[] mPublicRanges = null;

    /**
     * The index is the type minus 1, so this order must match STORY_TYPE_FAMILY through
     * STORY_TYPE_FELLING.
     */
    private int[] mResource = new int[]{R.drawable.story_type_family, R.drawable.story_type_friendly,
            R.drawable.story_type_heart, R.drawable.story_type_travels, R.drawable.story_type_grow,
            R.drawable.story_type_interest, R.drawable.story_type_felling};


    public static final int STORY_TYPE_FAMILY = 1;
    public static final int STORY_TYPE_FRIENDLY = 2;
    public static final int STORY_TYPE_HEART = 3;
    public static final int STORY_TYPE_TRAVELS = 4;
    public static final int STORY_TYPE_GROW = 5;
    public static final int STORY_TYPE_INTEREST = 6;
    public static final int STORY_TYPE_FELLING = 7;

    public static final int STORY_RANGE_PUBLIC = 0;
    public static final int STORY_RANGE_HALF_PUBLIC = 1;
    public static final int STORY_RANGE_NO_PUBLIC = 2;
    public static final int STORY_RANGE_SECRET = 3;


    static {
        // Runs on first class initialization, so MemoApplication must be able to supply strings by
        // then; reading a STORY_ constant alone does not trigger it, since those are compile-time
        // constants.
        mStoryTypes = new String[]{MemoApplication.getAppString(R.string.story_type_family), MemoApplication.getAppString(R.string.story_type_friendship),
                MemoApplication.getAppString(R.string.story_type_heart), MemoApplication.getAppString(R.string.story_type_travels),
                MemoApplication.getAppString(R.string.story_type_grow), MemoApplication.getAppString(R.string.story_type_entertainment),
                MemoApplication.getAppString(R.string.story_type_feeling)
        };
        mPublicRanges = new String[]{MemoApplication.getAppString(R.string.story_range_public),
                MemoApplication.getAppString(R.string.story_range_half_public),
                MemoApplication.getAppString(R.string.story_range_no_public),
                MemoApplication.getAppString(R.string.story_range_secret)};
    }

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly built instance.
     */
    private volatile static StoryTypeModel sInstance;

    private StoryTypeModel() {
    }

    public static StoryTypeModel getInstance() {
        if (sInstance == null) {
            synchronized (StoryTypeModel.class) {
                if (sInstance == null) {
                    sInstance = new StoryTypeModel();
                }
            }
        }
        return sInstance;
    }

    public int getDefaultBackgroundResource(int type) {
        if (type < STORY_TYPE_FAMILY || type > STORY_TYPE_FELLING) {
            return mResource[0];
        } else {
            // Type 3 maps to mResource[2], the heart drawable; 0 or 8 fall back to the family
            // drawable.
            return mResource[type - 1];
        }
    }

    public String getStoryTypeText(int type) {
        if (type < STORY_TYPE_FAMILY || type > STORY_TYPE_FELLING) {
            return mStoryTypes[0];
        } else {
            return mStoryTypes[type - 1];
        }
    }

    public String getStoryPublicRangeText(int type) {
        if (type < STORY_RANGE_PUBLIC || type > STORY_RANGE_SECRET) {
            return mPublicRanges[0];
        } else {
            // Range codes start at 0, so no offset is applied: range 2 reads mPublicRanges[2], and
            // -1 falls back to entry 0.
            return mPublicRanges[type];
        }
    }

    public int[] getResource() {
        return mResource;
    }

    public String[] getStoryTypes() {
        return mStoryTypes;
    }

    public String[] getPublicRanges() {
        return mPublicRanges;
    }
}
