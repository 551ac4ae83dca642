/*
 * Shows the circles from RelationshipCircleDao.queryAllRelationCircle for the userId passed in,
 * lets the user check rows, and returns the checked circle ids under "CIDS" with RESULT_OK. The
 * submit button requires at least one checked circle; otherwise it shows a toast and the screen
 * stays open. The forShare flag changes how the screen is left: with it, the toolbar button and
 * back return the current selection, even an empty one; without it, back falls to the base
 * behaviour and no result is set here. The layout is shared with SelectFriendToCircleActivity, so
 * the list, label and submit views use those ids.
 */
package com.lanletix.memo.activity.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.adapter.XCBaseAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 选择关系圈
 */
public class SelectableCircleListActivity extends BaseActivity {

    @Bind(R.id.list_view_select)
    ListView mSelectListView;

    private RelationshipCircleDao mCircleDao;
    CircleListAdapter mAdapter;

    /**
     * Read from the intent, defaulting to false when the three-argument overload was used.
     */
    boolean forShare;

    /**
     * Leaves forShare unset, so back acts as in the base activity.
     */
    public static void openActivity(Activity activity,String userId, int requestCode){
        Intent intent = new Intent(activity,SelectableCircleListActivity.class);
        intent.putExtra("userId",userId);
        activity.startActivityForResult(intent,requestCode);
    }

    public static void openActivity(Activity activity, String userId, int requestCode, boolean forShare){
        Intent intent = new Intent(activity,SelectableCircleListActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("forShare", forShare);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        userId = intent.getStringExtra("userId");
        forShare = intent.getBooleanExtra("forShare", false);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_select_friend_circle;
    }

    @Override
    protected void initializeView() {
        ButterKnife.bind(this);
        setNavigationCenter("选择关系圈");
        findViewById(R.id.text_submit_selected_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureSelectedFriendsWithAction();
            }
        });
        // Only in share mode is the toolbar navigation routed through onBackPressed, where it
        // returns the selection.
        if(forShare){
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike submit, this path accepts an empty selection and returns an empty CIDS list with
        // RESULT_OK.
        if(forShare){
            // Maps checked list positions to adapter items by index; unchecked or never-touched
            // positions read false.
            SparseBooleanArray sba = mSelectListView.getCheckedItemPositions();
            List<RelationshipCircleBean> circleBeans = mAdapter.getData();
            List<String> selectIds = new ArrayList<String>();
            for(int i=0;i<circleBeans.size();i++){
                Log.i("TAG", "boolean:" + sba.get(i));
                if (sba.get(i)) {
                    RelationshipCircleBean circle = circleBeans.get(i);
                    selectIds.add(circle.getCircleID());
                }
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("CIDS",(ArrayList<String>)selectIds);
            setResult(RESULT_OK,intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initializeData() {
        initDataWithAction();
    }

    private void initDataWithAction() {
        // Loads circles for the userId from the intent, not for the signed-in user.
        mCircleDao = new RelationshipCircleDao(this, userId);
        List<RelationshipCircleBean> circleBeens = mCircleDao.queryAllRelationCircle();
        mAdapter = new CircleListAdapter(this, circleBeens);
        mSelectListView.setAdapter(mAdapter);
        // The label has no bound field in this class, so it is looked up by id each time.
        if(circleBeens==null||circleBeens.size()==0) {
            ((TextView)findViewById(R.id.text_select_able_lable)).setText("你还未创建关系圈：");
        } else {
            ((TextView)findViewById(R.id.text_select_able_lable)).setText("你已创建的关系圈：");
        }
    }

    /**
     * Collects the circle ids of checked rows in list order. For example, with rows 1 and 3
     * checked out of four, CIDS holds the ids of items 1 and 3.
     */
    private void ensureSelectedFriendsWithAction(){

        SparseBooleanArray sba=mSelectListView.getCheckedItemPositions();
        List<RelationshipCircleBean> circleBeans = mAdapter.getData();
        List<String> selectIds=new ArrayList<String>();
        for(int i=0;i<circleBeans.size();i++){
            Log.i("TAG", "boolean:" + sba.get(i));
            if(sba.get(i)){
                RelationshipCircleBean circle=circleBeans.get(i);
                selectIds.add(circle.getCircleID());
            }
        }
        // With nothing checked the screen stays open and no result is set, so the user must pick
        // at least one circle to submit.
        if(selectIds.size()==0){
            showToast("请至少选择一个关系圈");
        }else{
            Intent intent=new Intent();
            intent.putStringArrayListExtra("CIDS",(ArrayList<String>)selectIds);
            setResult(RESULT_OK,intent);
            finish();
        }
    }


    /**
     * Row views for one circle; bindData shows the name and the member count.
     */
    static class ViewHolder{
        @Bind(R.id.text_circle_name)
        TextView name;
        @Bind(R.id.text_circle_quantity)
        TextView quantity;
        @Bind(R.id.image_circle_check_flag)
        ImageView checkFlagImageView;

        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }

        public void bindData(RelationshipCircleBean relationshipCircle){
            name.setText(relationshipCircle.getCircleName());
            // Shows the member list size as text, so a circle with 3 members shows "3"; getMembers
            // must not return null.
            quantity.setText(String.valueOf(relationshipCircle.getMembers().size()));
        }
    }

    private class CircleListAdapter extends XCBaseAdapter<RelationshipCircleBean> {

        public CircleListAdapter(Context context, List<RelationshipCircleBean> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_list,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.bindData((RelationshipCircleBean) getItem(position));
            holder.checkFlagImageView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
