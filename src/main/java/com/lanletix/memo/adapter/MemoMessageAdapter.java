/*
 * Binds share notifications about memos (NotifyMessageBean.Share) to list rows. convert splits the
 * string type codes into two row shapes. Codes "0" to "2" show the sender's avatar and the lefy
 * label and hide the rigth label. Codes "3" to "9" hide both of those, show the rigth label and a
 * line naming the shared memo, and toggle the view label by read state. Code "9" turns the new
 * openness level into text through OpenStatName, and avatar taps go to
 * OnActionListener.onClickAvatar.
 */
package com.lanletix.memo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MemoMessageAdapter extends CommonAdapter<NotifyMessageBean.Share> {
    /**
     * Read when the avatar is tapped.
     */
    public OnActionListener actionListener;

    /**
     * Starts with an empty list and the item_memo_message layout.
     */
    public MemoMessageAdapter(Context context, OnActionListener actionListener) {
        this(context, R.layout.item_memo_message, new ArrayList<NotifyMessageBean.Share>());
        this.actionListener = actionListener;
    }

    public MemoMessageAdapter(Context context, int layoutId, List<NotifyMessageBean.Share> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final NotifyMessageBean.Share share, int position) {
        String type = share.getType();
        // The views are looked up on each bind, and every handled branch sets their visibility
        // explicitly, because a reused row may last have shown the other shape.
        RoundImageView avatarImageView = (RoundImageView) holder.getView(R.id.image_follow_msg_avator);
        FrameLayout view = (FrameLayout) holder.getView(R.id.fl_message_memo_avatar_container);
        TextView textView = (TextView) holder.getView(R.id.lefy);
        TextView textrigth = (TextView) holder.getView(R.id.rigth);
        TextView viewRouid = (TextView) holder.getView(R.id.view);
        // Codes are compared with equals on type, so type must be non-null; code "10" and unknown
        // codes set none of the branch views.
        if (type.equals("0")) {
            avatarImageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textrigth.setVisibility(View.GONE);
            // Example: userName A and nodeName N give "A"分享了<N>:, and the share's words go on the
            // second line.
            holder.setText(R.id.text_memo_message_content, "\"" + share.getUserName() + "\"分享了<" + share.getNodeName() + ">:");
            holder.setText(R.id.text_memo_message_memo_name, share.getWords());
            UserService.loadUserAvatar(avatarImageView, share.getUID());
        } else if (type.equals("1")) {
            // 回忆公开
            avatarImageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textrigth.setVisibility(View.GONE);
            holder.setText(R.id.text_memo_message_content, "\"" + share.getUserName() + "\"公开了回忆:");
            holder.setText(R.id.text_memo_message_memo_name, share.getNodeName());
            UserService.loadUserAvatar(avatarImageView, share.getWords());
        } else if (type.equals("2")) {
            // 共享回忆里面更新了新的回忆
            avatarImageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textrigth.setVisibility(View.GONE);
            holder.setText(R.id.text_memo_message_content, "\"" + share.getUserName() + "\"有新回忆:");
            holder.setText(R.id.text_memo_message_memo_name, share.getNodeName());
            UserService.loadUserAvatar(avatarImageView, share.getWords());
        } else if (type.equals("3")) {
            // 共享回忆有新的片段
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);
            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }
            // The content line names the shared memo and the second line says what changed; for
            // example, nodeName N gives 共享回忆 :N.
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "\"" + share.getUserName() + "\"添加了新的片段");
        } else if (type.equals("4")) {
            // 共享回忆有片段被删除了
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "\"" + share.getUserName() + "\"删除了一个片段");
            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("5")) {
            // 共享回忆有新的管理员
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "\"" + share.getUserName() + "\"成为新的管理员");

            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("6")) {
            // 共享回忆的标题被更新
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);

            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "管理员更新了回忆标题");
        } else if (type.equals("7")) {
            // 共享回忆的描述被更新
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "管理员更新了回忆描述");
            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("8")) {
            // 共享回忆的类别被更新
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);
            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "管理员更新了回忆类别");
        } else if (type.equals("9")) {
            // 共享回忆的公开级别被更新
            avatarImageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            textrigth.setVisibility(View.VISIBLE);
            // Example: openStat "1" gives 半公开, so the second line reads 管理员将回忆公开级别更新为:半公开.
            String openStatName = OpenStatName(share.getOpenStat());
            holder.setText(R.id.text_memo_message_content, "共享回忆 :" + share.getNodeName());
            holder.setText(R.id.text_memo_message_memo_name, "管理员将回忆公开级别更新为:" + openStatName);
            if (!share.isRead()) {
                viewRouid.setVisibility(View.GONE);
            } else {
                viewRouid.setVisibility(View.VISIBLE);
            }

        } else if (type.equals("10")) {
        }
        // Time and unread badge are set for every row; the badge shows only while the share is
        // unread.
        holder.setText(R.id.text_memo_message_time, Utils.getChatTime(share.getTime()));
        holder.setVisible(R.id.view_messsage_list_badage, !share.isRead());
        // Attached for every row, including those whose avatar was hidden above.
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onClickAvatar(share);
            }
        });
    }

    /**
     * Maps codes "0" to "3" to their labels through chained conditionals and returns an empty
     * string for any other code, so the message then ends right after the colon; a null code
     * throws, since equals is called on it.
     */
    private String OpenStatName(String openStat) {
        return openStat.equals("0")
                ? "完全公开"
                : openStat.equals("1") ? "半公开"
                : openStat.equals("2") ? "不公开"
                : openStat.equals("3") ? "秘密" : "";
    }

    /**
     * Single callback; this adapter has no accept action.
     */
    public interface OnActionListener {
        void onClickAvatar(NotifyMessageBean.Share share);
    }
}
