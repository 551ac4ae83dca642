/*
 * Shows a vertical list of five video styles, each with a name and a preview image, and lets the
 * user check one. onCreateViewAfter builds the rows, sizes each preview from the screen width and
 * keeps the checked index in mSelectedPosition, which clicks change and convert reads. The right
 * navigation button passes the ids and consume time from the launching intent, plus that index as
 * the filter type, to SelectVideoDirectionActivity. A RESULT_OK for request code 0 is passed back
 * and the screen closes.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.FilterBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoFilterActivity extends BaseActivity {

    @Bind(R.id.rv_list)
    RecyclerView mRVView;

    private CommonAdapter adapter;
    private List<FilterBean> musicBeans = new ArrayList<>();
    /**
     * Index of the checked row. It starts at 0 so the first style is preselected, and it is
     * forwarded as videoFilterType.
     */
    private int mSelectedPosition = 0;

    /**
     * Starts this screen for request code 0 with the values as extras.
     * SelectVideoDirectionActivity, which this screen starts with the same code, relays its
     * RESULT_OK back here.
     */
    public static void openActivity(Activity activity, String MUID, String MID, String SIDS, String MSID, String MusID,int consumeTime) {
        Intent intent = new Intent(activity, SelectVideoFilterActivity.class);
        intent.putExtra("MUID", MUID);
        intent.putExtra("MID", MID);
        intent.putExtra("SIDS", SIDS);
        intent.putExtra("MSID", MSID);
        intent.putExtra("MusID", MusID);
        intent.putExtra("consumeTime", consumeTime);
        activity.startActivityForResult(intent, 0);
    }

    MemoFeedBean memoFeedBean;
    ArrayList<SliceBean> sliceBeans;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_select_background_music;
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        ButterKnife.bind(this);
        memoFeedBean = getIntent().getParcelableExtra("story");
        sliceBeans = getIntent().getParcelableArrayListExtra("slice");

        setNavigationCenter("选择视频画风");
        setNavigationRight(R.drawable.ic_yellow_right_arrow);
        // Extras are read from the launching intent at click time, so a missing consume time
        // becomes 0.
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectVideoDirectionActivity.openActivity(SelectVideoFilterActivity.this,
                        getIntent().getStringExtra("MUID"),
                        getIntent().getStringExtra("MID"),
                        getIntent().getStringExtra("SIDS"),
                        getIntent().getStringExtra("MSID"),
                        getIntent().getStringExtra("MusID"),
                        getIntent().getIntExtra("consumeTime",0),
                        mSelectedPosition);
            }
        });
        // This order sets the index that is sent onward: the first entry here is position 0 and
        // the last is position 4.
        musicBeans.add(new FilterBean(R.drawable.filter_origviewstyle, R.string.filter_yuanshi));
        musicBeans.add(new FilterBean(R.drawable.filter_blackwhiteviewstyle, R.string.filter_hbjq));
        musicBeans.add(new FilterBean(R.drawable.filter_vintageviewstyle, R.string.filter_jdfg));
        musicBeans.add(new FilterBean(R.drawable.filter_whitelightviewstyle, R.string.filter_qxmb));
        musicBeans.add(new FilterBean(R.drawable.filter_brightnessviewstyle,R.string.filter_scyl));
        adapter = new CommonAdapter<FilterBean>(this, R.layout.video_filter_item, musicBeans) {

            @Override
            protected void convert(ViewHolder holder, FilterBean filterBean, int position) {
                // The text and image come from the entry's resource ids, so the rows follow the
                // list order above.
                holder.setText(R.id.text_music_name, getResources().getString(filterBean.getmTextResId()));
                holder.setImageResource(R.id.image_video_filter, filterBean.getmDrawableResId());

                // The preview height is half of the screen width minus 64 dp. On a 1080 px wide
                // screen where 64 dp is 192 px, that gives (1080 - 192) / 2 = 444 px. It is
                // recomputed on every bind.
                int height = (DimenUtility.getScreenWidth(SelectVideoFilterActivity.this) - DimenUtility.dp2px(SelectVideoFilterActivity.this, 64))/2;
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.getView(R.id.image_video_filter).getLayoutParams();
                layoutParams1.height = height;
                holder.getView(R.id.image_video_filter).setLayoutParams(layoutParams1);

                // The checked row gets a 26 dp icon with a 10 dp right margin, and the others get
                // 20 dp with 16 dp. Both add up to 36 dp, so the icon's total width stays the same
                // when it switches.
                if (mSelectedPosition == position) {
                    holder.setImageResource(R.id.image_music_check, R.drawable.music_checked);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.image_music_check).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(SelectVideoFilterActivity.this, 26);
                    layoutParams.rightMargin = DimenUtility.dp2px(SelectVideoFilterActivity.this,10);
                    holder.getView(R.id.image_music_check).setLayoutParams(layoutParams);
                } else {
                    holder.setImageResource(R.id.image_music_check, R.drawable.gen_cb_unchecked);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.image_music_check).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(SelectVideoFilterActivity.this, 20);
                    layoutParams.rightMargin = DimenUtility.dp2px(SelectVideoFilterActivity.this,16);
                    holder.getView(R.id.image_music_check).setLayoutParams(layoutParams);
                }

            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<FilterBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, FilterBean filterBean, int position) {
                // Clicks on the row that is already checked are ignored. A new choice rebinds
                // every row, so the old check clears and the new one shows.
                if (position != mSelectedPosition) {
                    mSelectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, FilterBean filterBean, int position) {
                return false;
            }
        });
        mRVView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRVView.setAdapter(adapter);
    }

    private void playRing(String url) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from a screen started with request code 0 is passed back with an empty
        // intent and this screen finishes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }
}
