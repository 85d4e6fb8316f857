/*
 * Backs a chat ListView with an in-memory list of messages, drawing each one either as the user's
 * own bubble on the right or as a received bubble on the left. Resend taps and long presses are
 * reported to an optional listener by position. The list is changed through methods that match
 * messages by equality or time stamp, and all of them except prependMessages refresh the list
 * afterwards. Rows are recycled, with a ViewHolder kept in each row's tag.
 */
package com.alrevo.run.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.alrevo.run.message.model.MsgBean;
import com.alrevo.run.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
    private ArrayList<MsgBean.Msg> messages;//消息的list
    private Context context;//上下文

    /**
     * May be null; each callback checks it before calling.
     */
    private OnMessageActionListener listener; // 监听重发和长按事件

    public interface OnMessageActionListener {
        void onResend(int position);
        void onItemLongClick(int position);
    }

    public ChatMsgAdapter(Context context, OnMessageActionListener listener) {
        this.context = context;
        this.listener = listener;
        messages = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1, as ArrayList.get
     * does.
     */
    public MsgBean.Msg getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so every id shifts when prependMessages inserts history at
        // the head.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A new row inflates the layout once and caches its child lookups in a ViewHolder. A
        // recycled row reads that holder back, so any state left by the previous message stays
        // unless it is overwritten below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_chat_msg, null);

            viewHolder.leftAvatar = (ImageView) convertView.findViewById(R.id.left_avatar);
            viewHolder.rightAvatar = (ImageView) convertView.findViewById(R.id.right_avatar);
            viewHolder.leftMsg = (TextView) convertView.findViewById(R.id.left_msg);
            viewHolder.rightMsg = (TextView) convertView.findViewById(R.id.right_msg);
            viewHolder.receivedTime = (TextView) convertView.findViewById(R.id.received_time);
            viewHolder.blockNotice = (TextView) convertView.findViewById(R.id.block_notice);
            viewHolder.resend = (ImageView) convertView.findViewById(R.id.reSend);
            viewHolder.leftLayout = convertView.findViewById(R.id.left_layout);
            viewHolder.rightLayout = convertView.findViewById(R.id.right_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MsgBean.Msg msg = getMessage(position);

        // isEmpty is true for null as well as for an empty string, so a message without a time
        // string hides the time row.
        if (TextUtils.isEmpty(msg.getTime_str())) {
            viewHolder.receivedTime.setVisibility(View.GONE);
        } else {
            viewHolder.receivedTime.setText(msg.getTime_str());
            viewHolder.receivedTime.setVisibility(View.VISIBLE);
        }

        //如果msg是自己发的
        if (PreferenceManager.INSTANCE.getUser().getUser_id() == msg.getSend_id()) {
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);

            viewHolder.rightMsg.setText(msg.getContent());
            Glide.with(context)
                    .load(msg.getAvatar())
                    .asBitmap()
                    .placeholder(R.drawable.system_head)
                    .error(R.drawable.system_head)
                    .into(viewHolder.rightAvatar);

            // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
            // send failed.
            if (msg.getSend_failed()) {
                viewHolder.resend.setVisibility(View.VISIBLE);
                // The handler reports the position this row was bound with.
                viewHolder.resend.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onResend(position);
                        }
                    }
                });
            } else {
                viewHolder.resend.setVisibility(View.INVISIBLE);
            }

            // getBlock_notice is dereferenced directly, so own messages need a non-null notice,
            // empty when there is none.
            if (msg.getBlock_notice().isEmpty()) {
                viewHolder.blockNotice.setVisibility(View.GONE);
            } else {
                viewHolder.blockNotice.setVisibility(View.VISIBLE);
                viewHolder.blockNotice.setText(msg.getBlock_notice());
            }
        } else {
            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.leftMsg.setText(msg.getContent());
            Glide.with(context)
                    .load(msg.getAvatar())
                    .asBitmap()
                    .placeholder(R.drawable.system_head)
                    .error(R.drawable.system_head)
                    .into(viewHolder.leftAvatar);
        }

        // Returning true consumes the long press, so no click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                return true;
            }
        });

        return convertView;
    }

    /**
     * 设置MESSAGE 覆盖式传入
     * */

    public void setMessages(List<MsgBean.Msg> messages) {
        // Replace semantics: the old contents are dropped, then the given messages are added in
        // order and the list redraws.
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * 追加 只增加列表中还没有的信息
     * */

    public void addNewMessages(List<MsgBean.Msg> messages) {
        // contains uses Msg.equals and checks only the current list. For example, current [a] with
        // incoming [a, b, b] appends b twice.
        ArrayList<MsgBean.Msg> newMessages = new ArrayList<>();
        for (int i = 0; i < messages.size(); i ++) {
            MsgBean.Msg msg = messages.get(i);
            if (!this.messages.contains(msg)) {
                newMessages.add(msg);
            }
        }
        this.messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    /**
     * 在头部加入历史记录
     * */

    public void prependMessages(List<MsgBean.Msg> messages) {
        // Nothing is redrawn here, so the caller must refresh after prepending. Prepending 20
        // messages moves the old first message from index 0 to index 20.
        this.messages.addAll(0, messages);
    }

    /**
     * Returns the live list, not a copy; changes made through it skip notifyDataSetChanged.
     */
    public List<MsgBean.Msg> getMessages() {
        return this.messages;
    }

    /**
     * Every message with an equal time stamp is marked, not just the first. timeStamp must be
     * non-null because equals is called on it, while messages with a null stamp simply don't
     * match.
     */
    public void markSendFailed(String timeStamp) {
        for (int i = 0; i < messages.size(); i ++) {
            MsgBean.Msg msg = messages.get(i);
            if (timeStamp.equals(msg.getTime_stamp())) {
                msg.setSend_failed(true);
            }
        }
        notifyDataSetChanged();
    }

    public void updateTimeStr(String timeStr, String timeStamp) {
        for (int i = 0; i < messages.size(); i ++) {
            MsgBean.Msg msg = messages.get(i);
            if (timeStamp.equals(msg.getTime_stamp())) {
                msg.setTime_str(timeStr);
            }
        }
        notifyDataSetChanged();
    }

    public void removeMessage(MsgBean.Msg msg) {
        // Removes the first element that is equal by Msg.equals; if none matches, the list is
        // unchanged but still redraws.
        messages.remove(msg);
        notifyDataSetChanged();
    }

    // marks the message as failed and attaches the block notice

    public void markBlocked(String timeStamp, String blockNotice) {
        for (int i = 0; i < messages.size(); i ++) {
            MsgBean.Msg msg = messages.get(i);
            if (timeStamp.equals(msg.getTime_stamp())) {
                msg.setSend_failed(true);
                msg.setBlock_notice(blockNotice);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * views of one list item
     * */

    private static class ViewHolder {
        View leftLayout;
        ImageView leftAvatar;
        TextView leftMsg;
        View rightLayout;
        ImageView rightAvatar;
        TextView rightMsg;
        TextView receivedTime;
        TextView blockNotice;
        ImageView resend;
    }

}
