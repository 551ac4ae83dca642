/*
 * Shows a list of FollowerBean entries as rows of username, avatar and gender icon, using the list
 * the caller passes to the constructor.
 */
package com.lanletix.memo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.service.UserService;

import java.util.List;

public class FollowerListAdapter extends CommonAdapter<FollowerBean> {

    public FollowerListAdapter(Context context, List<FollowerBean> data) {
        this(context, R.layout.item_follow_list, data);
    }

    public FollowerListAdapter(Context context, int layoutId, List<FollowerBean> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Avatar and gender are filled by UserService from the whole bean, rather than from a UID as
     * in the message adapters.
     */
    @Override
    protected void convert(ViewHolder holder, FollowerBean userInfoBean, int position) {
        holder.setText(R.id.text_follower_username, userInfoBean.getUserName());
        ImageView gender = (ImageView) holder.getView(R.id.image_follower_gender);
        CircleImageView avatarImageView =
                (CircleImageView) holder.getView(R.id.image_follower_msg_avatar);
        UserService.loadUserAvatar(avatarImageView, userInfoBean);
        UserService.loadUserGender(gender, userInfoBean);
    }
}
