/*
 * Shows system notifications in a list, one row each with title, content, formatted time and an
 * unread badge. The one-argument constructor uses the item_system_message layout and starts from
 * an empty list.
 */
package com.lanletix.memo.adapter;

import android.content.Context;

import com.lanletix.common.widget.adapter.CommonAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends CommonAdapter<NotifyMessageBean.SystemNotify> {

    public SystemMessageAdapter(Context context) {
        this(context, R.layout.item_system_message, new ArrayList<NotifyMessageBean.SystemNotify>());
    }


    public SystemMessageAdapter(Context context, int itemLayoutId, List<NotifyMessageBean.SystemNotify> datas) {
        super(context, itemLayoutId, datas);
    }


    @Override
    protected void convert(ViewHolder holder, NotifyMessageBean.SystemNotify notifyMessage, int position) {
        holder.setText(R.id.text_memo_message_content, notifyMessage.getTitle());
        holder.setText(R.id.text_memo_message_memo_name, notifyMessage.getContent());
        // Utils.getChatTime turns the notification's raw time value into the displayed string.
        holder.setText(R.id.text_memo_message_time, Utils.getChatTime(notifyMessage.getTime()));
        String isRead = notifyMessage.getIsRead();
        // Only the exact string "1" counts as read; null or any other value keeps the badge
        // visible.
        if ("1".equals(isRead)) {
            holder.setVisible(R.id.view_messsage_list_badage, false);
        } else {
            holder.setVisible(R.id.view_messsage_list_badage, true);
        }
    }
}
