/*
 * Lets the user pick one cached follower and returns that choice to the calling activity.
 * openActivity starts this screen for a result. initializeView binds the views and initializeData
 * fills a ListView from CacheService.getFollowerIn, with a label that depends on whether the list
 * is empty. A tap places the chosen FollowerBean in the result under "user" and finishes with
 * RESULT_OK. FriendAdapter and ViewHolder render each row from item_follow_list.
 */
package com.lanletix.memo.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.XCBaseAdapter;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;

import java.util.List;

public class SelectFriendToChatActivity extends BaseActivity {

	/**
	 * The request code comes back with the result in the caller's onActivityResult. Leaving with
	 * back sets no result, so the caller gets RESULT_CANCELED and no data.
	 */
	public static void openActivity(Activity activity, int requestCodeToPublist) {
		Intent intent = new Intent(activity, SelectFriendToChatActivity.class);
		activity.startActivityForResult(intent, requestCodeToPublist);
	}

	@Bind(R.id.list_view_select)
	ListView mSelectListView;
	@Bind(R.id.text_select_able_lable)
	TextView mSelectLableTextView;

	FriendAdapter mAdapter;

	@Override
	protected void onReceiveIntent(Intent intent) {
		super.onReceiveIntent(intent);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_select_friend_circle;
	}

	@Override
	protected void initializeView() {
		// Fills the @Bind fields from this activity's layout. initializeData reads mSelectListView
		// and mSelectLableTextView through them.
		ButterKnife.bind(SelectFriendToChatActivity.this);
		setNavigationCenter("");
	}

	@Override
	protected void initializeData() {
		// The follower list is read from the cache once. Nothing here reloads it while the screen
		// is open.
		mAdapter = new FriendAdapter(this, CacheService.getInstance(this).getFollowerIn());
		mSelectListView.setAdapter(mAdapter);
		if (mAdapter.getData().isEmpty()) {
			mSelectLableTextView.setText("没有可选择的用户");
		} else {
			mSelectLableTextView.setText("可选择的用户:");
		}

		mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header views are added to this ListView, so the click position indexes the
				// adapter's list directly.
				FollowerBean followerBean = mAdapter.getData().get(position);
				//结果回传
				Intent intent = new Intent();
				intent.putExtra("user", followerBean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}


	static class ViewHolder {
		@Bind(R.id.image_follower_msg_avatar)
		CircleImageView avatarImageView;
		@Bind(R.id.text_follower_username)
		TextView username;
		@Bind(R.id.image_follower_check_flag)
		ImageView checkFlagImageView;
		@Bind(R.id.image_follower_gender)
		ImageView gender;

		/**
		 * Binds the four fields from the inflated row once per holder. Recycled rows reuse the
		 * holder instead.
		 */
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		public void bindData(FollowerBean bean) {
			username.setText(bean.getUserName());
			//加载头像
			UserService.loadUserAvatar(avatarImageView, bean);
			//加载性别
			UserService.loadUserGender(gender, bean);
		}
	}


	private class FriendAdapter extends XCBaseAdapter<FollowerBean> {

		public FriendAdapter(Context context, List<FollowerBean> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means no recycled row: inflate one, attach a new holder and store
			// it in the tag. Later calls fetch the holder from the tag and skip both the inflation
			// and the view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_list, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Binding runs on every call, so a recycled row always shows the follower at its
			// current position.
			viewHolder.bindData((FollowerBean) getItem(position));
			return convertView;
		}
	}


}
