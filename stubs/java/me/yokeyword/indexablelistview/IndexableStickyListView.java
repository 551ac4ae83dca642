// Stand-in for the outside library me.yokeyword.indexablelistview (not served by any registry): only what this app calls.
package me.yokeyword.indexablelistview;

import android.content.Context;
import android.graphics.Color;
import android.icu.text.AlphabeticIndex;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A list of IndexEntity items filed into sections by the first letter of their name (Chinese
 * names by the first letter of their pinyin, on Android 7.0 and later; before that they go to
 * "#"). Letters run A to Z, then "#" for the rest; within a section the names are in Chinese
 * collation order. The title of the section at the top stays pinned above the list, and a bar of
 * the letters on the right jumps to a section when touched.
 */
public class IndexableStickyListView extends FrameLayout {

    private static final String OTHER_LETTER = "#";

    public interface OnItemContentClickListener {
        void onItemClick(View v, IndexEntity entity);
    }

    private final ListView mListView;
    private final LinearLayout mIndexBar;
    private final RowAdapter mRowAdapter = new RowAdapter();
    // Each row is either a section letter (String) or an IndexEntity.
    private final List<Object> mRows = new ArrayList<>();
    // The letter of the section each row belongs to.
    private final List<String> mRowLetters = new ArrayList<>();
    // The row of each section's title, in the order of the index bar.
    private final List<Integer> mSectionRows = new ArrayList<>();
    private IndexableAdapter mAdapter;
    private View mStickyView;
    private TextView mStickyTitle;
    private OnItemContentClickListener mListener;

    public IndexableStickyListView(Context context) {
        this(context, null);
    }

    public IndexableStickyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableStickyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mListView = new ListView(context);
        mListView.setAdapter(mRowAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = mRows.get(position);
                if (row instanceof IndexEntity) {
                    mListener.onItemClick(view, (IndexEntity) row);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyTitle();
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndexBar = new LinearLayout(context);
        mIndexBar.setOrientation(LinearLayout.VERTICAL);
        mIndexBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int count = mSectionRows.size();
                if (count > 0) {
                    int section = (int) (event.getY() * count / v.getHeight());
                    section = Math.max(0, Math.min(count - 1, section));
                    mListView.setSelection(mSectionRows.get(section));
                }
                return true;
            }
        });
        addView(mIndexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setAdapter(IndexableAdapter adapter) {
        mAdapter = adapter;
        mStickyTitle = adapter.onCreateTitleViewHolder(this);
        // The title may sit inside a larger layout; pin the whole of it.
        mStickyView = mStickyTitle.getRootView();
        if (mStickyView.getBackground() == null) {
            mStickyView.setBackgroundColor(Color.WHITE);
        }
        addView(mStickyView, 1);
        mRowAdapter.notifyDataSetChanged();
        updateStickyTitle();
    }

    public <T extends IndexEntity> void bindDatas(List<T> datas) {
        final Map<IndexEntity, String> letters = findLetters(datas);
        final Collator collator = Collator.getInstance(Locale.CHINA);
        List<IndexEntity> sorted = new ArrayList<IndexEntity>(datas);
        Collections.sort(sorted, new Comparator<IndexEntity>() {
            @Override
            public int compare(IndexEntity a, IndexEntity b) {
                String letterA = letters.get(a);
                String letterB = letters.get(b);
                if (!letterA.equals(letterB)) {
                    if (OTHER_LETTER.equals(letterA)) {
                        return 1;
                    }
                    if (OTHER_LETTER.equals(letterB)) {
                        return -1;
                    }
                    return letterA.compareTo(letterB);
                }
                return collator.compare(a.getName(), b.getName());
            }
        });

        mRows.clear();
        mRowLetters.clear();
        mSectionRows.clear();
        mIndexBar.removeAllViews();
        String section = null;
        for (IndexEntity entity : sorted) {
            String letter = letters.get(entity);
            if (!letter.equals(section)) {
                section = letter;
                mSectionRows.add(mRows.size());
                mRows.add(letter);
                mRowLetters.add(letter);
                mIndexBar.addView(createIndexLetter(letter));
            }
            mRows.add(entity);
            mRowLetters.add(letter);
        }
        mRowAdapter.notifyDataSetChanged();
        updateStickyTitle();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        mListener = listener;
    }

    private static Map<IndexEntity, String> findLetters(List<? extends IndexEntity> entities) {
        Map<IndexEntity, String> letters = new IdentityHashMap<>();
        AlphabeticIndex.ImmutableIndex<Object> index = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The Chinese index files Han names under the first letter of their pinyin and Latin
            // names under their own first letter.
            index = new AlphabeticIndex<Object>(Locale.CHINESE).buildImmutableIndex();
        }
        for (IndexEntity entity : entities) {
            String name = entity.getName();
            String letter = OTHER_LETTER;
            if (!TextUtils.isEmpty(name)) {
                if (index != null) {
                    AlphabeticIndex.Bucket<Object> bucket = index.getBucket(index.getBucketIndex(name));
                    if (bucket.getLabelType() == AlphabeticIndex.Bucket.LabelType.NORMAL) {
                        letter = bucket.getLabel();
                    }
                } else {
                    char first = Character.toUpperCase(name.charAt(0));
                    if (first >= 'A' && first <= 'Z') {
                        letter = String.valueOf(first);
                    }
                }
            }
            letters.put(entity, letter);
        }
        return letters;
    }

    private TextView createIndexLetter(String letter) {
        TextView view = new TextView(getContext());
        view.setText(letter);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(Color.GRAY);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 1, padding, 1);
        return view;
    }

    private void updateStickyTitle() {
        if (mStickyView == null) {
            return;
        }
        if (mRows.isEmpty()) {
            mStickyView.setVisibility(GONE);
        } else {
            mStickyView.setVisibility(VISIBLE);
            mStickyTitle.setText(mRowLetters.get(Math.max(0, mListView.getFirstVisiblePosition())));
        }
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return mRows.get(position) instanceof IndexEntity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = mRows.get(position);
            if (row instanceof String) {
                if (convertView == null) {
                    TextView title = mAdapter.onCreateTitleViewHolder(parent);
                    convertView = title.getRootView();
                    convertView.setTag(title);
                }
                ((TextView) convertView.getTag()).setText((String) row);
            } else {
                if (convertView == null) {
                    IndexableAdapter.ViewHolder holder = mAdapter.onCreateViewHolder(parent);
                    convertView = holder.mItemView;
                    convertView.setTag(holder);
                }
                mAdapter.onBindViewHolder((IndexableAdapter.ViewHolder) convertView.getTag(), (IndexEntity) row);
            }
            return convertView;
        }
    }
}
