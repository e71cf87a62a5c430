/*
 * Binds one conversation's messages to three row layouts: centred system notices, sent bubbles and
 * received bubbles. For each row, convert() picks the layout by item type, setTime() decides from
 * its older neighbour whether the row shows its time, and setAvatar() and setContent() fill the
 * picture and the bubble. addToStart(), updateMsg() and resetLastShowTimeState() change or rebind
 * the shared list, and bound rows work out their time flag again.
 */
package com.cysavan.imui.adapter;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cysavan.imui.R;
import com.cysavan.imui.bean.CallMsgBody;
import com.cysavan.imui.bean.FileMsgBody;
import com.cysavan.imui.bean.ImageMsgBody;
import com.cysavan.imui.bean.Message;
import com.cysavan.imui.bean.MsgSendStatus;
import com.cysavan.imui.bean.TextMsgBody;

import java.util.List;

/**
 * Messages of one conversation, newest first (the list is laid out reversed, so the newest
 * stands at the bottom).
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<Message, BaseViewHolder> {
    /**
     * A message shows its time when it came this long after the one before it.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * Shared image loader for avatars and image bubbles; rows clear it on views that show no
     * picture.
     */
    private final RequestManager mGlide;

    public ChatAdapter(RequestManager glide, List<Message> data) {
        super(data);
        mGlide = glide;
        addItemType(Message.ITEM_SYSTEM, R.layout.item_chat_system);
        addItemType(Message.ITEM_SEND, R.layout.item_chat_send);
        addItemType(Message.ITEM_RECEIVE, R.layout.item_chat_receive);
        // Taps on the avatar or bubble, and long presses on the bubble, reach the adapter's child
        // click listeners.
        addChildClickViewIds(R.id.chat_item_header, R.id.chat_item_layout_content);
        addChildLongClickViewIds(R.id.chat_item_layout_content);
    }

    /**
     * A message that has just come in goes to the bottom.
     */
    public void addToStart(Message message) {
        // The new row at index 0 compares its time with the message now at index 1.
        addData(0, message);
    }

    /**
     * Shows the new state (sent, failed ...) of a message already in the list.
     */
    public void updateMsg(Message message) {
        List<Message> data = getData();
        for (int i = 0; i < data.size(); i++) {
            // Matched by uuid, null-safe; only the first match is replaced, and an unknown uuid
            // changes nothing.
            if (TextUtils.equals(data.get(i).getUuid(), message.getUuid())) {
                setData(i, message);
                return;
            }
        }
    }

    /**
     * After older messages were added above, the message that was the oldest may no longer show
     * its time: bind all again so each compares itself with the one before it.
     */
    public void resetLastShowTimeState() {
        notifyItemRangeChanged(getHeaderLayoutCount(), getData().size());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Message item) {
        // An index into getData(), not the adapter position, so header rows don't shift the
        // neighbour lookup.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        setTime(holder, item, position);
        if (item.getItemType() == Message.ITEM_SYSTEM) {
            // System rows show only time and text; their body must be a TextMsgBody or subclass,
            // or the cast throws.
            holder.setText(R.id.chat_item_system_text, ((TextMsgBody) item.getBody()).getMessage());
            return;
        }
        setAvatar(holder.getView(R.id.chat_item_header), item);
        if (item.getItemType() == Message.ITEM_RECEIVE) {
            holder.setText(R.id.chat_item_name, item.getUserName());
        } else {
            // Progress shows only while SENDING and the fail mark only when FAILED; a null status
            // shows neither.
            holder.setGone(R.id.chat_item_progress, item.getSentStatus() != MsgSendStatus.SENDING);
            holder.setGone(R.id.chat_item_fail, item.getSentStatus() != MsgSendStatus.FAILED);
        }
        setContent(holder, item);
    }

    private void setTime(BaseViewHolder holder, Message item, int position) {
        List<Message> data = getData();
        // position + 1 is the older neighbour. The oldest row always shows its time, others only
        // after a gap strictly over five minutes: 10:06 after 10:00 shows, 10:05 after 10:00 does
        // not.
        boolean show = position < 0 || position + 1 >= data.size()
                || item.getSentTime() - data.get(position + 1).getSentTime() > SHOW_TIME_INTERVAL;
        holder.setGone(R.id.item_tv_time, !show);
        if (show) {
            holder.setText(R.id.item_tv_time, DateUtils.formatDateTime(getContext(), item.getSentTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
    }

    private void setAvatar(ImageView header, Message item) {
        if (item.isHasPhoto() && !TextUtils.isEmpty(item.getAvatarUrl())) {
            mGlide.load(item.getAvatarUrl()).placeholder(R.drawable.default_portrait)
                    .error(R.drawable.default_portrait).circleCrop().into(header);
        } else {
            // Clearing first cancels any load still running for a recycled row, so it can't
            // replace the default picture.
            mGlide.clear(header);
            header.setImageResource(R.drawable.default_portrait);
        }
    }

    private void setContent(BaseViewHolder holder, Message item) {
        ImageView image = holder.getView(R.id.chat_item_content_image);
        switch (item.getMsgType()) {
            case IMAGE:
                holder.setGone(R.id.chat_item_content_text, true);
                image.setVisibility(View.VISIBLE);
                // The body must be an ImageMsgBody; a failed load shows the broken-image picture.
                mGlide.load(((ImageMsgBody) item.getBody()).getThumbPath())
                        .placeholder(R.drawable.default_img_failed).error(R.drawable.default_img_failed).into(image);
                break;
            case FILE:
                FileMsgBody file = (FileMsgBody) item.getBody();
                // Name on the first line, the size in bytes formatted for the user's locale on the
                // second.
                showText(holder, image, file.getDisplayName() + "\n" + Formatter.formatFileSize(getContext(), file.getSize()));
                break;
            case CALL_HISTORY:
                showText(holder, image, ((CallMsgBody) item.getBody()).getMessage());
                break;
            default:
                // TEXT lands here, so its body must be a TextMsgBody.
                showText(holder, image, ((TextMsgBody) item.getBody()).getMessage());
                break;
        }
    }

    private void showText(BaseViewHolder holder, ImageView image, String text) {
        // Cancels any image load left from a row this holder showed before, then swaps the picture
        // for the text.
        mGlide.clear(image);
        image.setVisibility(View.GONE);
        holder.setGone(R.id.chat_item_content_text, false);
        holder.setText(R.id.chat_item_content_text, text);
    }
}
