package me.yokeyword.indexablelistview;

public final class R {
    public static final class attr {
        /**
         * 右边Bar字体点击的颜色
         */
        public static final int indexBar_selected_textColor = 0x7f01010d;
        /**
         * 显示在右边的Bar的字体颜色
         */
        public static final int indexBar_textColor = 0x7f01010e;
        /**
         * 显示在右边的Bar的字体大小
         */
        public static final int indexBar_textSize = 0x7f01010f;
        /**
         * 悬浮View的颜色
         */
        public static final int indexListView_rightOverlayColor = 0x7f010111;
        /**
         * 快速滑动时,中间悬浮View是否开启
         */
        public static final int indexListView_type_overlay = 0x7f010110;
    }

    public static final class color {
        /**
         * 默认右边Bar的点击字体颜色
         * Constant Value: 2131427387 (0x7f0b003b)
         */
        public static final int dafault_indexBar_selected_textColor = 0x7f0b003b;
        /**
         * 默认右边Bar的字体颜色
         * Constant Value: 2131427392 (0x7f0b0040)
         */
        public static final int default_indexBar_textcolor = 0x7f0b0040;
        /**
         * 默认的悬浮View颜色
         * Constant Value: 2131427393 (0x7f0b0041)
         */
        public static final int default_indexListView_rightOverlayColor = 0x7f0b0041;
    }

    public static final class dimen {
        /**
         * 默认的右边Bar的字体大小
         * Constant Value: 2131230806 (0x7f080056)
         */
        public static final int default_indexBar_textSize = 0x7f080056;
    }

    public static final class drawable {
        /**
         * Constant Value: 2130837641 (0x7f020089)
         */
        public static final int bg_right_overlay = 0x7f020089;
        /**
         * Constant Value: 2130837642 (0x7f02008a)
         */
        public static final int bg_translucent_4dp = 0x7f02008a;
    }

    public static final class id {
        /**
         * Constant Value: 2131558473 (0x7f0d0049)
         */
        public static final int center = 0x7f0d0049;
        /**
         * Constant Value: 2131558469 (0x7f0d0045)
         */
        public static final int right = 0x7f0d0045;
    }

    public static final class string {
        /**
         * Constant Value: 2131165252 (0x7f070044)
         */
        public static final int app_name = 0x7f070044;
        /**
         * 搜索无结果
         * Constant Value: 2131165209 (0x7f070019)
         */
        public static final int no_results = 0x7f070019;
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexBar_selected_textColor}
         * attribute's value can be found in the {@link #IndexableStickyListView} array.
         *
         * <p>此右边Bar字体点击的颜色
         * @attr ref me.yokeyword.indexablelistview.R.styleable#IndexableStickyListView_indexBar_selected_textColor
         */
        public static final int IndexableStickyListView_indexBar_selected_textColor = 0;
        /**
         * <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexBar_textColor}
         * attribute's value can be found in the {@link #IndexableStickyListView} array.
         *
         * <p>显示在右边的Bar的字体颜色
         * @attr ref me.yokeyword.indexablelistview.R.styleable#IndexableStickyListView_indexBar_textColor
         */
        public static final int IndexableStickyListView_indexBar_textColor = 1;
        /**
         * <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexBar_textSize}
         * attribute's value can be found in the {@link #IndexableStickyListView} array.
         *
         * <p>显示在右边的Bar的字体大小
         * @attr ref me.yokeyword.indexablelistview.R.styleable#IndexableStickyListView_indexBar_textSize
         */
        public static final int IndexableStickyListView_indexBar_textSize = 2;
        /**
         * <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexListView_rightOverlayColor}
         * attribute's value can be found in the {@link #IndexableStickyListView} array.
         *
         * <p>悬浮View的颜色
         * @attr ref me.yokeyword.indexablelistview.R.styleable#IndexableStickyListView_indexListView_rightOverlayColor
         */
        public static final int IndexableStickyListView_indexListView_rightOverlayColor = 4;
        /**
         * <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexListView_type_overlay}
         * attribute's value can be found in the {@link #IndexableStickyListView} array.
         *
         * <p>快速滑动时,中间悬浮View是否开启
         * @attr ref me.yokeyword.indexablelistview.R.styleable#IndexableStickyListView_indexListView_type_overlay
         */
        public static final int IndexableStickyListView_indexListView_type_overlay = 3;
        /** Attributes that can be used with a IndexableStickyListView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #IndexableStickyListView_indexBar_selected_textColor me.yokeyword.indexablelistview:indexBar_selected_textColor}</code></td><td>此右边Bar字体点击的颜色</td></tr>
           <tr><td><code>{@link #IndexableStickyListView_indexBar_textColor me.yokeyword.indexablelistview:indexBar_textColor}</code></td><td>显示在右边的Bar的字体颜色</td></tr>
           <tr><td><code>{@link #IndexableStickyListView_indexBar_textSize me.yokeyword.indexablelistview:indexBar_textSize}</code></td><td>显示在右边的Bar的字体大小</td></tr>
           <tr><td><code>{@link #IndexableStickyListView_indexListView_rightOverlayColor me.yokeyword.indexablelistview:indexListView_rightOverlayColor}</code></td><td>悬浮View的颜色</td></tr>
           <tr><td><code>{@link #IndexableStickyListView_indexListView_type_overlay me.yokeyword.indexablelistview:indexListView_type_overlay}</code></td><td>快速滑动时,中间悬浮View是否开启</td></tr>
           </table>
           @see #IndexableStickyListView_indexBar_selected_textColor
           @see #IndexableStickyListView_indexBar_textColor
           @see #IndexableStickyListView_indexBar_textSize
           @see #IndexableStickyListView_indexListView_rightOverlayColor
           @see #IndexableStickyListView_indexListView_type_overlay
         */
        public static final int[] IndexableStickyListView = {
            0x7f01010d, 0x7f01010e, 0x7f01010f, 0x7f010110,
            0x7f010111
        };
    }
}
