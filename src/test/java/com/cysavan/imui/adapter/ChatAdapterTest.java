/*
 * Robolectric test of ChatAdapter in a RecyclerView with reversed layout, where position 0 is the
 * newest message, at the bottom. It adds a page of two messages and checks which rows show a time
 * label and a progress indicator. It then adds an older message at the far end and expects the
 * time label to move to it after resetLastShowTimeState. Finally, updateMsg with a FAILED copy of
 * a message expects its row to swap progress for the failure mark while the list keeps three
 * items.
 */
package com.cysavan.imui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cysavan.imui.R;
import com.cysavan.imui.bean.Message;
import com.cysavan.imui.bean.MsgSendStatus;
import com.cysavan.imui.bean.MsgType;
import com.cysavan.imui.bean.TextMsgBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chat list as ChatActivity drives it: pages of history added above, status changes of a
 * message shown on its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatAdapterTest {
    private static final long MINUTE = 60_000L;

    /**
     * A text message from the local user with the given time and status; the uuid also becomes
     * part of the body text.
     */
    private static Message message(String uuid, long sentTime, MsgSendStatus status) {
        Message message = new Message(uuid, MsgType.TEXT);
        TextMsgBody body = new TextMsgBody();
        body.setMessage("text " + uuid);
        message.setBody(body);
        message.setUserInfo(true, "me", "Me", false, "");
        message.setSentTime(sentTime);
        message.setSentStatus(status);
        return message;
    }

    /**
     * Only positions bound after the looper has idled have a view holder; an unbound position
     * gives null and this throws.
     */
    private static int visibility(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).getVisibility();
    }

    @Test
    public void olderPageMovesTheTimeAndStatusReachesItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatAdapter adapter = new ChatAdapter(Glide.with(activity.getApplicationContext()), new ArrayList<>());
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Reverse layout plus stack from end put position 0 at the bottom, so higher positions
        // hold older messages.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        activity.setContentView(list);

        long start = 1_700_000_000_000L;
        // pages come oldest first and are added reversed, newest at position 0
        List<Message> page = Arrays.asList(message("b", start, MsgSendStatus.SENT),
                message("c", start + MINUTE, MsgSendStatus.SENDING));
        // After reversing, the page is [c, b]: c, one minute newer, at position 0, and b at
        // position 1.
        Collections.reverse(page);
        adapter.addData(0, page);
        shadowOf(Looper.getMainLooper()).idle();
        // Of two messages one minute apart, only the older one, b at position 1, shows the time; c
        // at position 0 is still SENDING, so its progress shows.
        assertEquals(View.GONE, visibility(list, 0, R.id.item_tv_time));
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.item_tv_time));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.chat_item_progress));

        // Message a, two minutes older than b, goes to position 2, the oldest end; the assertions
        // below expect the time label to move from b to a once resetLastShowTimeState has run.
        adapter.addData(2, Collections.singletonList(message("a", start - 2 * MINUTE, MsgSendStatus.SENT)));
        adapter.resetLastShowTimeState();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(list, 1, R.id.item_tv_time));
        assertEquals(View.VISIBLE, visibility(list, 2, R.id.item_tv_time));

        // A new Message object with c's uuid and FAILED status; the assertions expect row 0 to
        // change in place, with no row added.
        adapter.updateMsg(message("c", start + MINUTE, MsgSendStatus.FAILED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(list, 0, R.id.chat_item_progress));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.chat_item_fail));
        assertEquals(3, adapter.getData().size());
    }
}
