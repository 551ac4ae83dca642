/*
 * Hosts a slice-picking fragment and, from the right navigation button, moves to the next step in
 * one of two modes chosen by the "b" extra. In the default mode the fragment reports its selection
 * count through onSelectedVideoCount, and the selected slices go to SelectBackgroundMusicActivity.
 * In background-music mode the header is hidden, and the button encodes the selected and all slice
 * ids, estimates a consume time and opens SelectVideoFilterActivity. A RESULT_OK for request code
 * 0 is passed back and this screen closes.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;

import java.util.ArrayList;
import java.util.List;

public class SliceCompositionActivity extends BaseActivity implements SliceCompositionFragment.OnSelectedVideoListener {
    @Bind(R.id.ll_video_select_header)
    View mHeaderView;
    @Bind(R.id.text_selected_count)
    TextView mSelectCountTextView;
    /**
     * The last count reported by the fragment. The default-mode button requires it to be above 0.
     */
    private int mSelectedCount;
    private boolean isSelectedBackgroundMusic;
    private MemoFeedBean memoFeedBean;
    private ArrayList<SliceBean> sliceBeans;
    /**
     * Stays 0 unless the launching intent carried a "musicID" extra. It is sent onward as a
     * string.
     */
    private int musicID;
    /**
     * Both overloads start this screen with request code 0. This one omits "musicID", so that
     * field keeps 0.
     */
    public static void openActivity(MemoFeedBean memoFeedBean, ArrayList<SliceBean> sliceBeans, Activity activity, boolean isSelectedBackgroundMusic) {
        Intent intent = new Intent(activity, SliceCompositionActivity.class);
        intent.putExtra("story", memoFeedBean);
        intent.putExtra("slice", sliceBeans);
        intent.putExtra("b", isSelectedBackgroundMusic);
        activity.startActivityForResult(intent, 0);
    }

    public static void openActivity(MemoFeedBean memoFeedBean, ArrayList<SliceBean> sliceBeans, Activity activity, boolean isSelectedBackgroundMusic, int musicID) {
        Intent intent = new Intent(activity, SliceCompositionActivity.class);
        intent.putExtra("story", memoFeedBean);
        intent.putExtra("slice", sliceBeans);
        intent.putExtra("musicID", musicID);
        intent.putExtra("b", isSelectedBackgroundMusic);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_gen_video;
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        ButterKnife.bind(this);

        setNavigationCenter("选择合成视频的片段");

        // getExtras() returns null when the intent has no extras, so it is checked before the key
        // is looked up.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("musicID")) {
                musicID = getIntent().getExtras().getInt("musicID");
            }
        }

        memoFeedBean = getIntent().getParcelableExtra("story");
        sliceBeans = getIntent().getParcelableArrayListExtra("slice");
        isSelectedBackgroundMusic = getIntent().getBooleanExtra("b", false);

        // Background-music mode hides the count header and replaces the title.
        if (isSelectedBackgroundMusic) {
            mHeaderView.setVisibility(View.GONE);
            setNavigationCenter("选择需要背景音乐的片段");
        }

        setNavigationRight(R.drawable.ic_yellow_right_arrow);
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectedBackgroundMusic) {
                    // The fragment is found by the "composition" tag it is added under at the end
                    // of this method.
                    SliceCompositionFragment fragment = (SliceCompositionFragment) getSupportFragmentManager().findFragmentByTag("composition");
                    ArrayList<SliceBean> selectSliceBean = fragment.getSelectSliceBean();
                    if (selectSliceBean == null || selectSliceBean.size() == 0) {
                        showToast("请至少选择一个需要背景音乐的片段");
                    } else {
                        List<SliceBean> noSelfMusicSliceBean = fragment.getNOSelfMusicSliceBean();
                        StringBuilder sb = new StringBuilder();
                        // Each selected slice id gets an "M" prefix when the fragment lists it
                        // among slices without their own music, and the ids are joined by commas.
                        // For example, selected ids 12 and 15, with only 12 in that list, give
                        // "M12,15".
                        for (SliceBean sliceBean : selectSliceBean
                                ) {
                            if (noSelfMusicSliceBean.contains(sliceBean)) {
                                sb.append("M" + sliceBean.getSID());
                            } else {
                                sb.append(sliceBean.getSID());
                            }
                            sb.append(",");
                        }
                        // Removes the trailing comma. The length check avoids deleteCharAt(-1),
                        // which would throw on an empty builder.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        int totalConsumeTime = 0;
                        int wordCount = 0;
                        // SIDS covers every slice passed in, not just the selected ones. The
                        // estimate adds 5 per picture, 240 per video and 180 per audio, and counts
                        // the characters of text-only slices.
                        for (SliceBean sli :sliceBeans
                             ) {
                            stringBuilder.append(sli.getSID());
                            stringBuilder.append(",");
                            totalConsumeTime+=5*sli.getPictureInteger();
                            totalConsumeTime+=240*sli.getVideoInteger();
                            totalConsumeTime+=180*sli.getAudioInteger();
                            if(sli.isOnlyText())
                                wordCount +=sli.getWords().length();
                        }

                        // Text adds 3 for each started 100 characters, then a fixed 6 is added.
                        // For example, two pictures, one video and 250 characters give 10 + 240 +
                        // 6 + 3 + 6 = 265.
                        totalConsumeTime += (wordCount/100)*3;
                        totalConsumeTime += wordCount%100 >0 ? 3 : 0;
                        totalConsumeTime += 6;

                        if (stringBuilder.length() > 0) {
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        }
                        String MUID =  memoFeedBean.getUID();
                        String MID = memoFeedBean.getMID();
                        String SIDS = stringBuilder.toString();
                        String MSIDS = sb.toString();
                        // musicID is sent as its decimal string, which is "0" when none was
                        // supplied.
                        SelectVideoFilterActivity.openActivity(SliceCompositionActivity.this,MUID,MID,SIDS,MSIDS,""+musicID,totalConsumeTime);
                    }
                } else {
                    if (mSelectedCount <= 0) {
                        showToast("你还没有选择片段");
                    } else {
                        SliceCompositionFragment fragment = (SliceCompositionFragment) getSupportFragmentManager().findFragmentByTag("composition");
                        SelectBackgroundMusicActivity.openActivity(memoFeedBean, fragment.getSelectSliceBean(), SliceCompositionActivity.this);
                    }
                }
            }
        });

        // After the activity is recreated, the fragment manager restores the tagged fragment
        // itself. Adding it only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            SliceCompositionFragment fragment = SliceCompositionFragment.newInstance(memoFeedBean, sliceBeans, isSelectedBackgroundMusic);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_video_container, fragment, "composition").commit();
        }
    }

    @Override
    public void onSelectedVideoCount(int selectedCount) {
        this.mSelectedCount = selectedCount;
        mSelectCountTextView.setText(String.format("* 最多可选择10个片段(%d/10)", selectedCount));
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
