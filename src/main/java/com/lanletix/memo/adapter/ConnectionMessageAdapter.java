/*
 * Binds follow-related notifications (NotifyMessageBean.Connection) to list rows built on
 * CommonAdapter, one row per connection. convert reads the string type code and picks the row's
 * state: code "0" is an incoming follow request with an allow button, and codes "1" to "4" each
 * show a single status line. In every branch, a non-empty server message replaces the built-in
 * text. Avatar taps and allow taps are not handled here; they are passed to the OnActionListener
 * given at construction, and each tap is skipped when that listener is null.
 */
package com.lanletix.memo.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class ConnectionMessageAdapter extends CommonAdapter<NotifyMessageBean.Connection> {
    /**
     * Public and mutable; the click handlers read it when a tap happens, not when the row is
     * bound, so a listener assigned later is still used.
     */
    public OnActionListener actionListener;

    public ConnectionMessageAdapter(Context mContext, OnActionListener actionListener) {
        // Starts from an empty list with the follow-message row layout; the listener is stored
        // only after the chained constructor returns.
        this(mContext, R.layout.item_follow_me_message, new ArrayList<NotifyMessageBean.Connection>());
        this.actionListener = actionListener;
    }

    /**
     * Leaves actionListener null, so rows built through this constructor ignore avatar and allow
     * taps.
     */
    public ConnectionMessageAdapter(Context context, int layoutId, List<NotifyMessageBean.Connection> datas) {
        super(context, layoutId, datas);

    }

    @Override
    protected void convert(ViewHolder holder, final NotifyMessageBean.Connection connection, int position) {
        // The code must be non-null because each branch calls equals on it; a code outside "0" to
        // "4" matches no branch, and only the time, badge and avatar below are set.
        String type = connection.getType();
        holder.setOnClickListener(R.id.image_follow_me_message_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onClickAvatar(connection);
                }
            }
        });
        // Rows are reused, so the wrapper and allow button are hidden first and only the request
        // branch turns them back on; without this a status row could keep a previous request's
        // button.
        holder.setVisible(R.id.ll_follow_message_wrapper, false);
        holder.setVisible(R.id.text_follow_message_allow, false);
        if (type.equals("0")) {
            // 有人向自己发起关注的请求
            holder.setVisible(R.id.text_follow_message_status, false);
            holder.setVisible(R.id.text_follow_message_allow, true);
            holder.setVisible(R.id.ll_follow_message_wrapper, true);
            // Example: userName A with an empty message gives the title "A"请求关注你; any non-empty
            // message is shown as given.
            if (TextUtils.isEmpty(connection.getMessage())) {
                holder.setText(R.id.text_follow_message_title, "\"" + connection.getUserName() + "\"请求关注你");
            } else {
                holder.setText(R.id.text_follow_message_title, connection.getMessage());
            }

            holder.setText(R.id.text_follow_message_words, connection.getWords());

            holder.setTextColorRes(R.id.text_follow_message_title, R.color.colorBlack);
            if (connection.isRead()) {
                holder.setTextColorRes(R.id.text_follow_message_allow, R.color.colorGray);
                holder.setBackgroundRes(R.id.text_follow_message_allow, R.drawable.background_status_round_gray_dark);
            } else {
                holder.setTextColorRes(R.id.text_follow_message_allow, R.color.colorAccent);
                holder.setBackgroundRes(R.id.text_follow_message_allow, R.drawable.background_status_round_gray_accet);
            }

            // This check runs after the read check and sets the same color and background, so the
            // allowed state decides how the button finally looks; an allowed request also gets a
            // null click listener, clearing any handler left from a reused row.
            if (connection.isAllowed()) {
                holder.setTextColorRes(R.id.text_follow_message_allow, R.color.colorGray);
                holder.setBackgroundRes(R.id.text_follow_message_allow, R.drawable.background_status_round_gray_dark);
                holder.setOnClickListener(R.id.text_follow_message_allow, null);
            } else {
                holder.setTextColorRes(R.id.text_follow_message_allow, R.color.colorAccent);
                holder.setBackgroundRes(R.id.text_follow_message_allow, R.drawable.background_status_round_gray_accet);
                holder.setOnClickListener(R.id.text_follow_message_allow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAllow(connection);
                        }
                    }
                });
            }
        } else if (type.equals("1")) {
            // status matters only when no message is given: "0" picks the accepted text, and any
            // other value, null included, picks the mutual text, since the comparison is made on
            // the literal.
            String status = connection.getStatus();
            holder.setVisible(R.id.text_follow_message_status, true);
            //  状态提醒
            if (TextUtils.isEmpty(connection.getMessage())) {
                if ("0".equals(status)) {
                    holder.setText(R.id.text_follow_message_status, "\"" + connection.getUserName() + "\"已同意你的关注请求");
                } else {
                    holder.setText(R.id.text_follow_message_status, "\"" + connection.getUserName() + "\"已与你相互关注请求");
                }
            } else {
                holder.setText(R.id.text_follow_message_status, connection.getMessage());
            }
        } else if (type.equals("2")) {
            //  与你互相关注
            holder.setVisible(R.id.text_follow_message_status, true);
            if (TextUtils.isEmpty(connection.getMessage())) {
                holder.setText(R.id.text_follow_message_status, "\"" + connection.getUserName() + "\"已与你互相关注");
            } else {
                holder.setText(R.id.text_follow_message_status, connection.getMessage());
            }
        } else if (type.equals("3")) {
            //  有人取消对你的关注
            holder.setVisible(R.id.text_follow_message_status, true);
            if (TextUtils.isEmpty(connection.getMessage())) {
                holder.setText(R.id.text_follow_message_status, "\"" + connection.getUserName() + "\"取消对你的关注");
            } else {
                holder.setText(R.id.text_follow_message_status, connection.getMessage());
            }
        } else if (type.equals("4")) {
            // 有人关注你
            holder.setVisible(R.id.text_follow_message_status, true);
            if (TextUtils.isEmpty(connection.getMessage())) {
                holder.setText(R.id.text_follow_message_status, "\"" + connection.getUserName() + "\"已关注你");
            } else {
                holder.setText(R.id.text_follow_message_status, connection.getMessage());
            }
        }
        // Time, unread badge and avatar are set for every type, unmatched ones included; the badge
        // shows only while the item is unread.
        holder.setText(R.id.text_follow_message_time, Utils.getChatTime(connection.getTime()));
        holder.setVisible(R.id.view_messsage_list_badage, !connection.isRead());
        RoundImageView avatarImageView = (RoundImageView) holder.getView(R.id.image_follow_me_message_avatar);
        // The default portrait is set before loading by UID, so a reused row does not keep the
        // previous user's picture unless the load replaces it.
        avatarImageView.setImageResource(R.drawable.default_portrait_white);
        UserService.loadUserAvatar(avatarImageView, connection.getUID());
    }

    /**
     * Row tap callbacks: onAllow fires only from a request row that is not yet allowed, and
     * onClickAvatar from any row.
     */
    public interface OnActionListener {
        void onAllow(NotifyMessageBean.Connection connection);

        void onClickAvatar(NotifyMessageBean.Connection connection);
    }
}
