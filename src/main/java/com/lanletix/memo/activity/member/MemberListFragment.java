/*
 * Shows the members sharing one memo in a five-column grid, loaded by a SHARE_MEMBER request, with
 * an empty UserInfoBean appended as a trailing add-member tile. Tapping another member's tile
 * opens a reused MemberMangePop whose callbacks view the profile, or confirm through dialogs a
 * SHARE_TRANSFER or SHARE_CANCEL request. mClickPosition and TAG are written by the click handler
 * and read by the adapter's convert to draw a selection ring, and by the popup callbacks to pick
 * the target member. isMaster starts from the memo and is recomputed after each load and after a
 * transfer. Each change is written to CacheService and posted on EventBus. Avatar file-load events
 * on EventBus redraw the grid.
 */
package com.lanletix.memo.activity.member;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentResult;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.widget.MemberMangePop;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有人员列表fragment
 */
public class MemberListFragment extends BaseListFragment implements MultiItemTypeAdapter.OnItemClickListener, MemberMangePop.ItemViewClickCallBack {

    /**
     * Memo read from the arguments; its UID and MID go into every request here, and its master
     * value seeds isMaster.
     */
    private MemoFeedBean memoFeedBean;
    /**
     * Created on the first tap in showPop and reused after that, so its callback is registered
     * only once.
     */
    private MemberMangePop memberMangePop = null;
    private MyAdapter mAdapter;
    /**
     * Adapter position of the member whose popup is open, or -1 when there is none; convert uses
     * it for the ring and the popup callbacks use it to index the list.
     */
    private int mClickPosition = -1;
    /**
     * "1" after a tap on the current user's own tile, "2" after a tap on another member; convert
     * hides the ring for "1".
     */
    private String TAG;
    /**
     * Whether the current user administers this memo; showPop uses it to choose the admin or plain
     * menu.
     */
    private boolean isMaster = false;

    /**
     * The memo travels in the arguments bundle under "memo", which onCreate reads back, so it is
     * restored when the fragment is recreated.
     */
    public static MemberListFragment newInstance(MemoFeedBean memoFeedBean) {

        MemberListFragment fragment = new MemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("memo", memoFeedBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memoFeedBean = getArguments().getParcelable("memo");
        // A master value of 1 on the memo marks the current user as admin before any member list
        // has loaded.
        if (1 == memoFeedBean.getMaster()) {
            isMaster = true;
        }
        // Registered here and unregistered in onDestroy, so file-load events reach the fragment
        // for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only avatar downloads matter. A full notify reruns convert, so loadNoUserAvatar can pick
        // up the new image. The null check covers events that arrive before onObtainListAdapter
        // has built the adapter.
        if (event.fileHeader.Type == Constants.CMD.FILE_TYPE_AVATAR) {
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * The page number is ignored: the whole member list comes back from one request.
     */
    @Override
    public void onRequest(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("UID", memoFeedBean.getUID());
        params.put("MID", memoFeedBean.getMID());
        Request request = new Request.Builder()
                .setMessageType(Constants.CMD.SHARE_MEMBER)
                .setParamter(params)
                .setTag(this)
                .setResponse(new IResponseExtension() {
                    @Override
                    public void onTimeout() {
                        // A timeout or failure only releases the loading indicator and leaves the
                        // grid as it was.
                        notifyReleaseLoading();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        ListDataBean<UserInfoBean> list = JsonParse.getShareUsers(object.toString());
                        // The appended blank bean is the add-member tile. Every loop and position
                        // check uses size() - 1 to skip it. Example: 3 members give 4 items, and
                        // index 3 is the add tile.
                        list.getData().add(new UserInfoBean());
                        deliveryRequestResult(list);
                        // checkMaster looks for the current user's entry in the adapter's list and
                        // compares its master flag with isMaster.
                        checkMaster();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        notifyReleaseLoading();
                    }
                })
                .build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    @Override
    public void onRefreshResult(List list) {
        // Replaces the adapter's data with the freshly loaded list, add tile included.
        mAdapter.refreshData(list);
    }

    /**
     * There is no paging, so a next-page result is ignored.
     */
    @Override
    public void onLoadNextResult(List list) {

    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Starts empty; onRefreshResult fills it once the first request returns.
        mAdapter = new MyAdapter(getContext(), R.layout.item_member, new ArrayList<UserInfoBean>());
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        // Five columns; showPop's row test (position / 5) and its edge positions 4, 9, 14 and 19
        // assume this count.
        return new GridLayoutManager(getContext(), 5);
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return null;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
        if (null == mAdapter || null == mAdapter.getDatas() || mAdapter.getDatas().size() <= 0)
            return;
        // The last position is the add tile, not a member.
        if (position == mAdapter.getDatas().size() - 1) { // 点击添加人员

            // The loop covers the whole list, so the add tile's UID is collected too.
            ArrayList<String> list = new ArrayList<>();
            for (UserInfoBean bean : mAdapter.getDatas()) {
                list.add(bean.getUID());
            }
            // The size includes the add tile. Example: 20 members plus the tile give 21, which is
            // over 20, so adding is refused. With 19 members the size is 20 and the selection
            // screen opens.
            if (mAdapter.getDatas().size() > 20) {
                showToast("当前成员人数已达到共享成员上限20");
            } else {
                SelectMemberActivity.openActivity(getCurrentActivity(), memoFeedBean, list);
            }
        } else {

            // Only other members get the management popup; tapping one's own tile never opens it.
            if (!mAdapter.getDatas().get(position).getUID().equals(UserService.getInstance(getCurrentActivity()).getUID())) {

                // A second tap on the selected tile closes the popup, and position becomes -1 so
                // that mClickPosition clears below.
                if (mClickPosition == position) {
                    memberMangePop.dismiss();
                    position = -1;
                } else {
                    showPop(view, position, mAdapter.getDatas());
                }
                TAG = "2";
            } else {
                // For one's own tile, any popup still open for another member is closed and the
                // selection cleared.
                TAG = "1";
                if (null != memberMangePop && memberMangePop.isShowing()) {
                    memberMangePop.dismiss();
                    position = -1;
                }
            }
            // The selection is stored after the branch above, and the redraw moves or clears the
            // ring.
            mClickPosition = position;
            if (null != mAdapter)
                mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
        // Long clicks are not consumed.
        return false;
    }

    // 查看成员
    @Override
    public void getMemberInfo() {
        // Opens the profile of the member at mClickPosition, passing the current user's UID; it
        // relies on the selection still being set when the popup calls back.
        ProfileActivity.openActivity(getActivity(), UserService.getInstance(getActivity()).getUID(), mAdapter.getDatas().get(mClickPosition));
    }

    // 设为管理员
    @Override
    public void setMemberAsMaster() {
        // The target is the member at mClickPosition at the moment of the callback.
        showSetAlertDialog(mClickPosition, memoFeedBean.getNodeName());
    }

    // 移除成员
    @Override
    public void removeMember() {
        showAlertDialog(mClickPosition, memoFeedBean.getNodeName());
    }

    @Override
    public void dismiss() {
        // The popup has closed, so the selection is cleared and the redraw hides the ring.
        mClickPosition = -1;
        if (null != mAdapter)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Scans the members, excluding the add tile, for the current user's entry. isMaster flips and
     * a notification goes out only when that entry's flag disagrees with it. Example: isMaster
     * false and the entry's master is "1" means isMaster becomes true and notiMasterStatusChanged
     * runs; an entry that already agrees changes nothing.
     */
    private void checkMaster() {
        if (null != mAdapter) {
            boolean isInForFlag = false;
            for (int i = 0; i < mAdapter.getDatas().size() - 1; i++) {
                if (mAdapter.getDatas().get(i).getUID().equals(UserService.getInstance(getCurrentActivity()).getUID())) {
                    if (mAdapter.getDatas().get(i).getMaster().equals("1")) {
                        if (!isMaster) {
                            isMaster = true;
                            isInForFlag = true;
                        }
                    } else {
                        if (isMaster) {
                            isMaster = false;
                            isInForFlag = true;
                        }
                    }
                }
            }
            if (isInForFlag) {
                notiMasterStatusChanged();
            }
        }
    }

    /**
     * Applies a successful transfer locally without reloading: the current user's entry becomes
     * "0", the peer's becomes "1" and isMaster turns false, then the grid redraws and the change
     * is announced.
     */
    public void masterChangeToUser(String PeerUID) {
        isMaster = false;
        for (int i = 0; i < mAdapter.getDatas().size() - 1; i++) {
            if (mAdapter.getDatas().get(i).getUID().equals(UserService.getInstance(getCurrentActivity()).getUID())) {
                mAdapter.getDatas().get(i).setMaster("0");
            } else if (mAdapter.getDatas().get(i).getUID().equals(PeerUID)) {
                mAdapter.getDatas().get(i).setMaster("1");
            }
        }
        mAdapter.notifyDataSetChanged();
        notiMasterStatusChanged();
    }

    /**
     * Maps isMaster to 1 or 0. The same value is written to the local cache, keyed by the memo's
     * MID and UID, and posted as a type-22 BaseEvent, so the cache and event subscribers see one
     * status.
     */
    public void notiMasterStatusChanged() {
        int masterStatus = 0;
        if (isMaster) {
            masterStatus = 1;
        }
        CacheService.getInstance(getContext()).updateLocalMasterStatusByMIDS(memoFeedBean.getMID(), memoFeedBean.getUID(), String.valueOf(masterStatus));
        BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(memoFeedBean.getUID(), memoFeedBean.getMID(),
                6, masterStatus);
        EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
    }

    /**
     * Closes a popup already showing before reopening it for the new tile, and picks the admin or
     * plain menu from isMaster on every tap.
     */
    private void showPop(View view, int position, List<UserInfoBean> datas) {
        if (null == memberMangePop) {
            memberMangePop = new MemberMangePop(getActivity());
            memberMangePop.setItemViewClickCallBack(this);
        }
        if (memberMangePop.isShowing()) {
            memberMangePop.dismiss();
        }
        int padding = 14;
        if (isMaster) {
            memberMangePop.isShowMasterUI(true);
        } else {
            memberMangePop.isShowMasterUI(false);
        }
        int height = view.getHeight();
        int itemSpaceHeight = DimenUtility.dp2px(getContext(), 6);
        // position / 5 is the grid row. Rows 0 and 1 use direction 1 with a fixed offsetY of -66.
        // Later rows use direction 0 with offsetY pulled up by the popup height plus the tile
        // height, less the 6dp spacing and padding. Example: position 12 is in row 2 and takes the
        // first branch.
        if (position / 5 > 1) {
            int offsetY = itemSpaceHeight - (memberMangePop.getHeight() + height) + padding;
            memberMangePop.setDirection(0);
            // With five columns, positions 14 and 19 are the rightmost tiles of rows 2 and 3, and
            // they get a -40 horizontal offset.
            if (position == 14 || position == 19) {
                memberMangePop.showBashOfAnchor(view, new MemberMangePop.LayoutGravity(256), -40, offsetY);
            } else {
                memberMangePop.showBashOfAnchor(view, new MemberMangePop.LayoutGravity(256), 0, offsetY);
            }
        } else {
            int offsetY = -66;
            memberMangePop.setDirection(1);
            // Positions 4 and 9 are the rightmost tiles of rows 0 and 1, with the same -40
            // horizontal offset.
            if (position == 4 || position == 9) {
                memberMangePop.showBashOfAnchor(view, new MemberMangePop.LayoutGravity(256), -40, offsetY);
            } else {
                memberMangePop.showBashOfAnchor(view, new MemberMangePop.LayoutGravity(256), 0, offsetY);
            }
        }
    }

    /**
     * Asks for confirmation to remove the member at id. Option 0 sends SHARE_CANCEL with the
     * memo's UID and MID, the requester's UID and the target's UID.
     */
    private void showAlertDialog(final int id, String name) {
        String UserName = mAdapter.getDatas().get(id).getUserName();
        new TheAlertDialog.Builder(getContext())
                .setTitle("确定移除'" + UserName + "'?")
                .setOthers(new String[]{"确定", "取消"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Only the first button confirms; the second just closes the dialog.
                        if (position == 0) {
                            Map<String, String> params = new HashMap<>();
                            params.put("UID", memoFeedBean.getUID());
                            params.put("MID", memoFeedBean.getMID());
                            params.put("ReqUID", UserService.getInstance(getCurrentActivity()).getUID());
                            params.put("TarUID", mAdapter.getDatas().get(id).getUID());
                            Request request = new Request.Builder()
                                    .setMessageType(Constants.CMD.SHARE_CANCEL)
                                    .setParamter(params)
                                    .setTag(this)
                                    .setResponse(new IResponseExtension() {
                                        @Override
                                        public void onTimeout() {
                                            notifyReleaseLoading();
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            // The server reply is parsed into a CommentResult, and
                                            // isSuccess decides which toast shows.
                                            CommentResult request = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                            if (request.isSuccess()) {
                                                showToast("移除成功");
                                                // size() - 2 drops the add tile and the removed member,
                                                // which the list still holds until the refresh returns.
                                                String curMemberNum = String.valueOf(mAdapter.getDatas().size() - 2);
                                                // The reload refreshes the grid, and the posted
                                                // event carries the new member count as a string.
                                                performForceRefresh();
                                                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(memoFeedBean.getUID(),
                                                        memoFeedBean.getMID(), 12, 2, curMemberNum);
                                                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                                            } else {
                                                showToast("移除失败");
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            notifyReleaseLoading();
                                        }
                                    })
                                    .build();
                            NetworkClient.getInstance().enqueueRequest(request);
                        }
                    }
                })
                .builder()
                .show();
    }

    /**
     * Asks for confirmation to hand admin rights to the member at id by sending SHARE_TRANSFER
     * with the same four parameters as removal.
     */
    private void showSetAlertDialog(final int id, String name) {
        String UserName = mAdapter.getDatas().get(id).getUserName();
        new TheAlertDialog.Builder(getContext())
                .setTitle("确定将管理员权限移交给'" + UserName + "'?")
                .setOthers(new String[]{"确定", "取消"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (position == 0) {
                            Map<String, String> params = new HashMap<>();
                            params.put("UID", memoFeedBean.getUID());
                            params.put("MID", memoFeedBean.getMID());
                            params.put("ReqUID", UserService.getInstance(getCurrentActivity()).getUID());
                            params.put("TarUID", mAdapter.getDatas().get(id).getUID());
                            Request request = new Request.Builder()
                                    .setMessageType(Constants.CMD.SHARE_TRANSFER)
                                    .setParamter(params)
                                    .setTag(this)
                                    .setResponse(new IResponseExtension() {
                                        @Override
                                        public void onTimeout() {
                                            notifyReleaseLoading();
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            CommentResult request = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                            if (request.isSuccess()) {
                                                showToast("移交成功");
                                                // On success the list is updated locally through
                                                // masterChangeToUser instead of being reloaded.
                                                masterChangeToUser(mAdapter.getDatas().get(id).getUID());
                                            } else {
                                                String status = request.getStatus();
                                                // Statuses "1" and "2" reload the list so the grid
                                                // matches the server. Any other failure only shows a
                                                // toast.
                                                if ("1".equals(status)) {
                                                    showToast("没有权限");
                                                    performForceRefresh();
                                                } else if ("2".equals(status)) {
                                                    showToast("对方已退出回忆共享");
                                                    performForceRefresh();
                                                } else {
                                                    showToast("设置失败");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            notifyReleaseLoading();
                                        }
                                    })
                                    .build();
                            NetworkClient.getInstance().enqueueRequest(request);
                        }
                    }
                })
                .builder()
                .show();
    }

    /**
     * Draws the last position as the add-member icon. Every other position gets a name, an avatar,
     * a ring when selected, a master badge and a name color.
     */
    class MyAdapter extends CommonAdapter<UserInfoBean> {

        public MyAdapter(Context context, int layoutId, List<UserInfoBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, UserInfoBean o, int position) {
            ImageView mCircleImageViewRing = holder.getView(R.id.circle_image_member_ring);
            ImageView mImageViewMaster = holder.getView(R.id.image_member_master);
            TextView mTextView = holder.getView(R.id.text_member_name);
            CircleImageView imageView = holder.getView(R.id.circle_image_member_avatar);
            // The add tile clears the name and hides the ring and badge, because a recycled view
            // may still show a member's.
            if (position == getDatas().size() - 1) {
                mTextView.setText("");
                Glide.with(MemberListFragment.this.getContext())
                        .load(R.drawable.icon_add_member)
                        .into(imageView);
                mCircleImageViewRing.setVisibility(View.INVISIBLE);
                mImageViewMaster.setVisibility(View.GONE);
            } else {
                mTextView.setText(o.getUserName());
                UserService.loadNoUserAvatar(imageView, o);
                // The ring shows only on the selected tile and only when TAG is "2". TAG is always
                // set in onItemClick before mClickPosition, so it is non-null whenever this branch
                // runs.
                if (mClickPosition == position) {
                    if (TAG.equals("1")) {
                        mCircleImageViewRing.setVisibility(View.INVISIBLE);
                    } else {
                        mCircleImageViewRing.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCircleImageViewRing.setVisibility(View.INVISIBLE);
                }
                // Both branches reset the text to gray, because a recycled view may still hold the
                // colorDecor set for the current user's own tile.
                if ("1".equals(o.getMaster())) {
                    mImageViewMaster.setVisibility(View.VISIBLE);
                    mTextView.setTextColor(MemberListFragment.this.getContext().getResources().getColor(R.color.colorGray));
                } else {
                    mImageViewMaster.setVisibility(View.GONE);
                    mTextView.setTextColor(MemberListFragment.this.getContext().getResources().getColor(R.color.colorGray));
                }
                // The current user's own name overrides the gray with colorDecor.
                if (o.getUID().equals(UserService.getInstance(getCurrentActivity()).getUID())) {
                    mTextView.setTextColor(MemberListFragment.this.getContext().getResources().getColor(R.color.colorDecor));
                }
            }
        }
    }
}
