/*
 * Binds interaction notifications, such as likes, comments, invitations and membership changes on
 * shared memos, to list rows. convert maps the string type code to a quoted user name plus an
 * action phrase on the content line and puts the memo's node name underneath. Only code "3", an
 * invitation, shows an accept button. Taps go out through OnActionListener: onAllow from that
 * button while the invitation is not yet agreed, and onClickAvatar from the avatar.
 */
package com.lanletix.memo.adapter;

import android.content.Context;
import android.view.View;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class InteractionMessageAdapter extends CommonAdapter<NotifyMessageBean.Interaction> {
    /**
     * Read when a tap happens, not when the row is bound.
     */
    public OnActionListener actionListener;

    /**
     * Starts from an empty list and the item_memo_message layout, the same layout
     * MemoMessageAdapter uses.
     */
    public InteractionMessageAdapter(Context context, OnActionListener actionListener) {
        this(context, R.layout.item_memo_message, new ArrayList<NotifyMessageBean.Interaction>());
        this.actionListener = actionListener;
    }

    public InteractionMessageAdapter(Context context, int layoutId, List<NotifyMessageBean.Interaction> datas) {
        super(context, layoutId, datas);
    }


    @Override
    protected void convert(ViewHolder holder, final NotifyMessageBean.Interaction interaction, int position) {
        // type must be non-null, since each branch calls equals on it.
        String type = interaction.getType();
        RoundImageView avatarImageView = (RoundImageView) holder.getView(R.id.image_follow_msg_avator);

        // Hidden for every row first because rows are reused; the invitation branch alone shows it
        // again.
        holder.setVisible(R.id.text_member_invite, false);

        if (type.equals("0")) {
            // 有人点赞了回忆
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"点赞了回忆:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());
        } else if (type.equals("1")) {
            // 有人评论了回忆
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"评论了回忆:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());
        } else if (type.equals("2")) {
            // 有人删除了评论
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"删除了评论:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());
        } else if (type.equals("3")) {
            // 有人邀请你加入共同创建的回忆
            holder.setVisible(R.id.text_member_invite, true);
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"邀请你共同创建回忆:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());

            // An agreed invitation gets the gray style and a null listener, so a reused row cannot
            // fire onAllow again; otherwise the row gets the accent style and a handler that
            // checks actionListener for null.
            if (interaction.isAgreed()) {
                holder.setTextColorRes(R.id.text_member_invite, R.color.colorGray);
                holder.setBackgroundRes(R.id.text_member_invite, R.drawable.background_status_round_gray_dark);
                holder.setOnClickListener(R.id.text_member_invite, null);
            } else {
                holder.setTextColorRes(R.id.text_member_invite, R.color.colorAccent);
                holder.setBackgroundRes(R.id.text_member_invite, R.drawable.background_status_round_gray_accet);
                holder.setOnClickListener(R.id.text_member_invite, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAllow(interaction);
                        }
                    }
                });
            }
        } else if (type.equals("4")) {
            // 有人加入共享回忆
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"加入了共享回忆:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());
        } else if (type.equals("5")) {
            // 有人退出共享回忆
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"退出了共享回忆:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());
        } else if (type.equals("6")) {
            // 有人被管理员移出共享回忆
            holder.setText(R.id.text_memo_message_content, "\"" + interaction.getUserName() + "\"被管理员移出了共享回忆:");
            holder.setText(R.id.text_memo_message_memo_name, interaction.getNodeName());
        } else if (type.equals("7")) {
        }
        // Time, unread badge, avatar and avatar tap are set for every row after the type branch.
        holder.setText(R.id.text_memo_message_time, Utils.getChatTime(interaction.getTime()));
        holder.setVisible(R.id.view_messsage_list_badage, !interaction.isRead());
        // The avatar is loaded by UID into the view fetched at the start of convert.
        UserService.loadUserAvatar(avatarImageView, interaction.getUID());
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onClickAvatar(interaction);
            }
        });
    }

    /**
     * onAllow receives an invitation row's item; onClickAvatar receives any row's item.
     */
    public interface OnActionListener {
        void onAllow(NotifyMessageBean.Interaction model);

        void onClickAvatar(NotifyMessageBean.Interaction model);
    }
}
