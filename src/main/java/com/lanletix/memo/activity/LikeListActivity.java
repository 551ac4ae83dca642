/*
 * Lists, in a five-column grid, the users who liked a memo. onReceiveIntent stores the ids passed
 * to openActivity, and initializeData sends them in a single LIKE_LIST request through
 * NetworkClient. The parsed users are appended to MyAdapter, and its count then fills the summary
 * text. Tapping a cell opens that user's profile, passing userId and the tapped UserInfoBean.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.BitmapWorkerTask;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 */
public class LikeListActivity extends BaseActivity{

    private GridView mGridView;
    private MyAdapter mAdapter;
    private TextView mTextView;
    private String PUID;
    private String MID;
    private String LUID;

    /**
     * The four ids travel as extras under their own names and are read back in onReceiveIntent.
     */
    public static void openActivity(Activity activity,String userId,String PUID,String MID,String LUID){
        Intent intent=new Intent(activity,LikeListActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("PUID",PUID);
        intent.putExtra("MID",MID);
        intent.putExtra("LUID",LUID);
        activity.startActivity(intent);
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_like_list;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // userId is sent as the request's UID and is also handed to ProfileActivity when a user is
        // tapped.
        userId=intent.getStringExtra("userId");
        PUID=intent.getStringExtra("PUID");
        MID=intent.getStringExtra("MID");
        LUID=intent.getStringExtra("LUID");
    }

    @Override
    protected void initializeView() {
        mTextView= (TextView) findViewById(R.id.text_like_numer);
        mGridView= (GridView) findViewById(R.id.grid_view_like_list);
        mAdapter=new MyAdapter(new ArrayList<UserInfoBean>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's list directly, because getItemId reports
                // 0 for every row.
                UserInfoBean bean= (UserInfoBean) mAdapter.getData().get(position);
                 ProfileActivity.openActivity(LikeListActivity.this,userId,bean);
            }
        });
    }

    @Override
    protected void initializeData() {
        // The progress indicator is dismissed in both callbacks, so a failed request does not
        // leave it showing.
        showProgress();
        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder().setMessageType(Constants.CMD.LIKE_LIST).setResponseType(90)
                .setParamter("UID", userId)
                .setParamter("PUID", PUID)
                .setParamter("MID", MID)
                .setParamter("LUID", LUID)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        ListDataBean<UserInfoBean> beans = JsonParse.getLikeUsers(object.toString());
                        // refreshData appends, so the count text reflects every user loaded so
                        // far. For example, 3 parsed users gives "共有3用户喜欢这条回忆".
                        mAdapter.refreshData(beans.getData());
                        Log.i("TAG","object:"+object.toString());
                        mTextView.setText("共有"+mAdapter.getCount()+"用户喜欢这条回忆");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                    }
                }).build());
    }
    /**
     * Caches a cell's avatar and name views. It is stored as the inflated view's tag so recycled
     * cells skip findViewById.
     */
    public class ViewHolder {
        CircleImageView avatar;

        TextView userName;
    }
    private class MyAdapter extends BaseAdapter {

        public MyAdapter(List<UserInfoBean> data) {
            this.data = data;
        }

        private List<UserInfoBean> data;

        public List<UserInfoBean> getData() {
            // On null this returns a fresh empty list, so changes made to that list are not kept.
            return data == null ? new ArrayList<UserInfoBean>() : data;
        }

        public void refreshData(List<UserInfoBean> _data) {
            // A null result is ignored and leaves the grid unchanged; otherwise the rows are
            // appended to the current data, not replaced.
            if (_data != null) {
                data.addAll(_data);
                notifyDataSetChanged();
            }
        }

        @Override public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override public Object getItem(int position) {
            return data.get(position);
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_list,parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.image_like_list_avatar);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.text_like_list_nick);
                convertView.setTag(viewHolder);

                // Each cell takes a fifth of the screen width, and the avatar takes 68% of that as
                // a square. On a 1080-pixel screen a cell is 216 pixels wide and the avatar is
                // (int)146.88 = 146 pixels.
                int width = DimenUtility.getScreenWidth(parent.getContext());
                ViewGroup.LayoutParams itemParams = convertView.getLayoutParams();
                itemParams.width = width / 5;
                itemParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                convertView.setLayoutParams(itemParams);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.avatar.getLayoutParams();
                lp.width = (int) (0.68F * width / 5.0F);
                lp.height = lp.width;
                lp.gravity=Gravity.CENTER_HORIZONTAL;
                viewHolder.avatar.setLayoutParams(lp);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserInfoBean bean = (UserInfoBean) getItem(position);

            viewHolder.userName.setText(bean.getUserName());
            // Runs only when portrait equals "1". A download is requested through FileLoader, and
            // BitmapWorkerTask is given the download path built from the same four arguments at
            // 100 by 100, so both argument sets have to stay identical.
            if ("1".equals(bean.getPortrait())) {
                String path = bean.getUID();
                FileLoader.getInstance(convertView.getContext())
                        .loadImage(
                                new FileLoader.ImageRequest("0",path, 0, 4));
                new BitmapWorkerTask(viewHolder.avatar, 100, 100).execute(FileUtils.getDownloadPicturePath(
                        path, "0", 0, 4));
            }
            String gender = bean.getGender();
            // The border colour depends on the gender string: "0" gives blue, "1" gives red, and
            // anything else, null included, gives light gray. Calling equals on the literal avoids
            // dereferencing a null gender.
            viewHolder.avatar.setBorderWidth(4);
            if ("0".equals(gender)) {
                viewHolder.avatar.setBorderColor(getResources().getColor(R.color.colorBlue));
            } else if ("1".equals(gender)) {
                viewHolder.avatar.setBorderColor(getResources().getColor(R.color.colorRed));
            } else {
                viewHolder.avatar.setBorderColor(getResources().getColor(R.color.colorGrayLight));
            }

            return convertView;
        }
    }


}
