/*
 * Shows user search results as rows of username, avatar and gender icon, using the
 * item_follow_list layout and the same view ids as FollowerListAdapter but holding UserInfoBean
 * items.
 */
package com.lanletix.memo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends CommonAdapter<UserInfoBean> {
    /**
     * Starts with an empty list instead of taking one from the caller.
     */
    public SearchListAdapter(Context mContext) {
        this(mContext, R.layout.item_follow_list, new ArrayList<UserInfoBean>());
    }

    public SearchListAdapter(Context context, int layoutId, List<UserInfoBean> datas) {
        super(context, layoutId, datas);
    }

    /**
     * UserService receives the whole UserInfoBean for both the avatar and the gender icon.
     */
    @Override
    protected void convert(ViewHolder holder, UserInfoBean userInfoBean, int position) {
        holder.setText(R.id.text_follower_username, userInfoBean.getUserName());
        CircleImageView avatarImageView = (CircleImageView) holder.getView(R.id.image_follower_msg_avatar);
        ImageView imageView = (ImageView) holder.getView(R.id.image_follower_gender);
        UserService.loadUserAvatar(avatarImageView, userInfoBean);
        UserService.loadUserGender(imageView, userInfoBean);
    }
}
