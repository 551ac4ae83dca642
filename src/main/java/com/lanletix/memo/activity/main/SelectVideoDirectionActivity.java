/*
 * Shows a two-row vertical list for choosing landscape or portrait video, as one step of a
 * multi-screen flow. onCreateViewAfter binds views, builds an adapter whose convert method draws
 * each row from its position and the shared mSelectedPosition, and wires clicks that move that
 * selection. The right navigation button forwards the ids, consume time and view style from the
 * launching intent, plus the chosen position, to GenVideoSubmitActivity. When a screen started
 * with request code 0 returns RESULT_OK, this screen also returns RESULT_OK and closes, so the
 * chain unwinds.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class SelectVideoDirectionActivity extends BaseActivity {

    @Bind(R.id.rv_list)
    RecyclerView mRVView;

    private CommonAdapter adapter;
    private List<FilterBean> musicBeans = new ArrayList<>();
    /**
     * Index of the checked row. It starts at 0 so landscape is preselected, and it is sent as the
     * last argument of GenVideoSubmitActivity.openActivity.
     */
    private int mSelectedPosition = 0;

    /**
     * Packs the caller's values as string and int extras and starts this screen with request code
     * 0. videoFilterType is stored under "viewStyle" and read back by that key, with a default of
     * 0.
     */
    public static void openActivity(Activity activity, String MUID, String MID, String SIDS, String MSID, String MusID, int consumeTime, int videoFilterType) {
        Intent intent = new Intent(activity, SelectVideoDirectionActivity.class);
        intent.putExtra("MUID", MUID);
        intent.putExtra("MID", MID);
        intent.putExtra("SIDS", SIDS);
        intent.putExtra("MSID", MSID);
        intent.putExtra("MusID", MusID);
        intent.putExtra("consumeTime", consumeTime);
        intent.putExtra("viewStyle", videoFilterType);
        activity.startActivityForResult(intent, 0);
    }

    MemoFeedBean memoFeedBean;
    ArrayList<SliceBean> sliceBeans;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_select_video_direction;
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // Must run before mRVView is used at the end of this method, because it fills that field
        // from the layout.
        ButterKnife.bind(this);
        memoFeedBean = getIntent().getParcelableExtra("story");

        sliceBeans = getIntent().getParcelableArrayListExtra("slice");

        setNavigationCenter("选择屏幕模式");
        setNavigationRight(R.drawable.ic_yellow_right_arrow);
        // Extras are read from the launching intent at click time, so a missing int extra becomes
        // 0.
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenVideoSubmitActivity.openActivity(SelectVideoDirectionActivity.this,
                        getIntent().getStringExtra("MUID"),
                        getIntent().getStringExtra("MID"),
                        getIntent().getStringExtra("SIDS"),
                        getIntent().getStringExtra("MSID"),
                        getIntent().getStringExtra("MusID"),
                        getIntent().getIntExtra("consumeTime", 0),
                        getIntent().getIntExtra("viewStyle",0),
                        mSelectedPosition);
            }
        });
        // Only the list length matters here. convert picks the image, size and title from the
        // position, so these two entries give exactly two rows.
        musicBeans.add(new FilterBean(R.drawable.filter_origviewstyle, R.string.filter_yuanshi));
        musicBeans.add(new FilterBean(R.drawable.filter_blackwhiteviewstyle, R.string.filter_hbjq));

        adapter = new CommonAdapter<FilterBean>(this, R.layout.video_direction_item, musicBeans) {

            @Override
            protected void convert(ViewHolder holder, FilterBean filterBean, int position) {

                // Row 0 is the landscape option, shown with its title and a 180 x 85 dp image.
                // Every other row is portrait, with the title hidden and the sizes swapped to 85 x
                // 180 dp.
                if(position == 0){
                    holder.setVisible(R.id.text_video_direction_title,true);
                    holder.setImageResource(R.id.image_video_direction, R.drawable.video_landscape);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.image_video_direction).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(mContext, 180);
                    layoutParams.height = DimenUtility.dp2px(mContext, 85);
                    holder.getView(R.id.image_video_direction).setLayoutParams(layoutParams);
                }else{
                    holder.setVisible(R.id.text_video_direction_title,false);
                    holder.setImageResource(R.id.image_video_direction, R.drawable.video_portrait);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.image_video_direction).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(mContext, 85);
                    layoutParams.height = DimenUtility.dp2px(mContext, 180);
                    holder.getView(R.id.image_video_direction).setLayoutParams(layoutParams);
                }

                // The checked row gets the checked icon at 26 dp wide, and the others get the
                // unchecked icon at 20 dp.
                if (mSelectedPosition == position) {
                    holder.setImageResource(R.id.image_music_check, R.drawable.music_checked);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.image_music_check).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(SelectVideoDirectionActivity.this, 26);
                    holder.getView(R.id.image_music_check).setLayoutParams(layoutParams);
                } else {
                    holder.setImageResource(R.id.image_music_check, R.drawable.gen_cb_unchecked);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.image_music_check).getLayoutParams();
                    layoutParams.width = DimenUtility.dp2px(SelectVideoDirectionActivity.this, 20);
                    holder.getView(R.id.image_music_check).setLayoutParams(layoutParams);
                }

            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<FilterBean>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, FilterBean filterBean, int position) {
                // Clicking the row that is already checked does nothing. A new choice rebinds the
                // whole list, so the old row and the new row both redraw their icons.
                if (position != mSelectedPosition) {
                    mSelectedPosition = position;
                    Log.d("TAG", "onItemClick: position = "+mSelectedPosition);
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from a screen started with request code 0 is passed back with an empty
        // intent and this screen finishes. Callers that started this screen with code 0 unwind the
        // same way.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }
}
