/*
 * Binds an expandable two-level list in which each group is a title string and its children are
 * FollowerBean rows. Each child is marked as a member or not by looking up its UID in the uidList
 * given at construction. Non-members get an invite button, and a tap on it forwards the bean to
 * the InviteCallBack set through setInviteCallBack. Group rows show a title plus a child count,
 * and their indicator icon and rotation animation follow the expand state.
 */
package com.lanletix.memo.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.member.MemberHolder;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.widget.expandrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.lanletix.memo.widget.expandrecyclerview.bean.RecyclerViewData;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberAdapter extends BaseRecyclerViewAdapter<String, FollowerBean, MemberHolder> {

    /**
     * Created once from the constructor's context and used by both getGroupView and getChildView,
     * always without attaching to the parent.
     */
    private LayoutInflater mInflater;
    /**
     * UIDs of current members, held by reference, so changes the caller makes show up on the next
     * bind; it must be non-null because every child bind calls contains on it.
     */
    private ArrayList<String> uidList;
    /**
     * May stay null, in which case tapping invite does nothing.
     */
    private InviteCallBack mInviteCallBack;


    public SelectMemberAdapter(Context context, List<RecyclerViewData<String, FollowerBean>> datas, ArrayList<String> uidList) {
        super(context, datas);
        mInflater = LayoutInflater.from(context);
        this.uidList = uidList;
    }

    public void setInviteCallBack(InviteCallBack inviteCallBack) {
        this.mInviteCallBack = inviteCallBack;
    }


    @Override
    public View getGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_select_member_group, parent, false);
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_select_member_child, parent, false);
    }

    @Override
    public MemberHolder createRealViewHolder(Context context, View view, int itemViewType) {
        return new MemberHolder(context, view, itemViewType);
    }

    @Override
    public void onBindGroupHolder(MemberHolder holder, int intGroupPosition, int position, String groupData, List<FollowerBean> childDataList, boolean isExpand) {
        // The count stays 0 when the child list is null, so a group "Friends" with no list shows
        // "Friends(0)".
        int followerSize = 0;
        if (childDataList != null) {
            followerSize = childDataList.size();
        }
        ImageView indicatorImageView = holder.getView(R.id.image_group_indicator);
        // A title starting with 搜索 is shown as given, in gray, with no count and a hidden
        // indicator; any other title gets the "(n)" suffix and a visible indicator.
        if (groupData.startsWith("搜索")) {
            holder.setText(R.id.text_group_title, groupData);
            holder.setTextColor(R.id.text_group_title, mContext.getResources().getColor(R.color.gray));
            indicatorImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.setText(R.id.text_group_title, groupData + "(" + followerSize + ")");
            holder.setTextColor(R.id.text_group_title, mContext.getResources().getColor(R.color.colorBlack));
            indicatorImageView.setVisibility(View.VISIBLE);
        }
        // Each bind replays the animation from 0 degrees: an expanded group shows the down icon
        // and rotates to -180, and a collapsed group shows the up icon and rotates to 180.
        if (isExpand) {
            indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_list_indicator_down));
            showExpandGroupAnim(indicatorImageView);
        } else {
            indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_list_indicator_up));
            showCollapseGroupAnim(indicatorImageView);
        }
    }

    @Override
    public void onBindChildHolder(MemberHolder holder, int intGroupPosition, int intChildPosition, int childPosition, final FollowerBean childData) {
        CircleImageView avatarImageView = holder.getView(R.id.circle_image_member_avatar);
        TextView statusTextView = holder.getView(R.id.text_member_status);
        final TextView inviteButton = holder.getView(R.id.text_member_invite);
        holder.setText(R.id.text_member_name, childData.getUserName());
        UserService.loadUserAvatar(avatarImageView, childData);
        // Membership is a linear equals() scan of uidList against the child's UID.
        boolean isMember = uidList.contains(childData.getUID());
        if (isMember) {
            statusTextView.setText("成员");
            statusTextView.setTextColor(mContext.getResources().getColor(R.color.colorDecor));
            inviteButton.setVisibility(View.GONE);
        } else {
            statusTextView.setText("非成员");
            statusTextView.setTextColor(mContext.getResources().getColor(R.color.colorGray));
            inviteButton.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind so that a recycled row invites the child it
        // currently shows; childData is final so the listener can capture it.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteCallBack != null) {
                    mInviteCallBack.doInvite(childData);
                }
            }
        });
    }

    public interface InviteCallBack {
        void doInvite(FollowerBean followerBean);
    }

    /**
     * Rotates from 0 to 180 degrees over 500 ms, always starting at 0 whatever the view's current
     * rotation is.
     */
    protected void showCollapseGroupAnim(View v) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 180f);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    protected void showExpandGroupAnim(View v) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, -180f);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

}
