/*
 * Lists the users who liked one memory and pages them from the server. PUID and MID come from the
 * arguments and identify the memory. onRequest sends a LIKE_LIST request with a LUID cursor, and
 * each result goes to deliveryRequestResult, which feeds onRefreshResult or onLoadNextResult.
 * While created, the fragment listens on the EventBus and redraws when an avatar arrives for a
 * listed user. A tap opens that user's profile.
 */
package com.lanletix.memo.activity.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThumbUpListFragment extends BaseListFragment<UserInfoBean> implements MultiItemTypeAdapter.OnItemClickListener<UserInfoBean> {

	public static final String TAG = "ThumbUpListFragment";

	/**
	 * LUID holds the paging cursor: "0" for the first page, otherwise the UID of the last loaded
	 * user.
	 */
	private String PUID;
	private String MID;
	private String LUID;

	private MyAdapter myAdapter;

	/**
	 * The keys "puid" and "MID" must match the ones onCreate reads back.
	 */
	public static ThumbUpListFragment newInstance(String PUID, String MID) {
		Bundle bundle = new Bundle();
		bundle.putString("puid", PUID);
		bundle.putString("MID", MID);
		ThumbUpListFragment fragment = new ThumbUpListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PUID = getArguments().getString("puid");
		MID = getArguments().getString("MID");
		// Registering here pairs with unregistering in onDestroy, so events stop once the fragment
		// is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFileLoad(FileLoadEvent fileLoadEvent) {
		// Only avatar files matter. The numeric header UID is turned into a string to compare with
		// the string UIDs of the list.
		if (fileLoadEvent.fileHeader.Type == Constants.CMD.FILE_TYPE_AVATAR) {
			if (checkUIDContainList(String.valueOf(fileLoadEvent.fileHeader.getUID()))) {
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear scan over the loaded users. An empty list returns false, so no redraw happens.
	 */
	private boolean checkUIDContainList(String UID) {
		for (UserInfoBean userInfoBean : myAdapter.getDatas()) {
			if (userInfoBean.getUID().equals(UID)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequest(int page) {
		if (page > 1) {
			// Needs at least one user already loaded. Example: page 2 after 20 users sets LUID to
			// the 20th user's UID, so the server continues after that user.
			LUID = myAdapter.getDatas().get(myAdapter.getDatas().size() - 1).getUID();
		} else {
			LUID = "0";
		}

		NetworkClient.getInstance().enqueueRequest(new Request.Builder()
				.setMessageType(Constants.CMD.LIKE_LIST)
				.setParamter("UID", UserService.getInstance(getContext()).getUID())
				.setParamter("PUID", PUID)
				.setParamter("MID", MID)
				.setParamter("LUID", LUID)
				.setResponse(new IResponse() {
					@Override
					public void onSuccess(Object object) {
						dismissProgress();
						ListDataBean<UserInfoBean> list = JsonParse.getLikeUsers(object.toString());
						// Status "2" shows a notice but the list is still delivered below.
						if ("2".equals(list.getStatus())) {
							showToast("此回忆已被删除，无法查看点赞信息");
						}
						deliveryRequestResult(list);
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						// On failure only the progress indicator closes. No result is delivered,
						// so the list keeps its current rows.
						dismissProgress();
					}
				}).build());
	}

	@Override
	public void onRefreshResult(List<UserInfoBean> list) {
		myAdapter.refreshData(list);
	}

	@Override
	public void onLoadNextResult(List<UserInfoBean> list) {
		myAdapter.appendData(list);
	}

	@Override
	public RecyclerView.Adapter onObtainListAdapter() {
		// The adapter starts empty and is kept in myAdapter, which onRequest, onFileLoad and the
		// result callbacks all use.
		myAdapter = new MyAdapter(getContext(), R.layout.item_like_list, new ArrayList<>());
		myAdapter.setOnItemClickListener(this);
		return myAdapter;
	}

	@Override
	public RecyclerView.LayoutManager onObtainLayoutManager() {
		return new LinearLayoutManager(getContext());
	}

	@Override
	public RecyclerView.ItemDecoration onObtainItemDecoration() {
		// Returning null gives the list no divider decoration.
		return null;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder, UserInfoBean userInfoBean, int position) {
		//进入用户信息中心
		ProfileActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), userInfoBean);
	}

	@Override
	public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, UserInfoBean o, int position) {
		return false;
	}


	private class MyAdapter extends CommonAdapter<UserInfoBean> {

		public MyAdapter(Context context, int layoutId, List<UserInfoBean> datas) {
			super(context, layoutId, datas);
		}

		@Override
		protected void convert(ViewHolder holder, UserInfoBean userInfoBean, int position) {
			holder.setText(R.id.text_like_list_nick, userInfoBean.getUserName());
			final ImageView imageView = holder.getView(R.id.image_like_list_gender);
			final CircleImageView circleImageView = holder.getView(R.id.image_like_list_avatar);

			UserService.loadUserGender(imageView, userInfoBean);
			UserService.loadUserAvatar(circleImageView, userInfoBean);
		}
	}
}
