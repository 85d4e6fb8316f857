// Stand-in for RongCloud IMKit: the conversation screen. There is no IM server here; it lists the
// messages of its conversation kept by RongIM in this process, and hands message taps to the app's
// ConversationBehaviorListener.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;

public class ConversationFragment extends UriFragment {
    private MessageListAdapter adapter;

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = onResolveAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.onMessageClick(view, adapter.getItem(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return RongIM.onMessageLongClick(view, adapter.getItem(position));
            }
        });
        onUriChanged();
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded only here, on creation and on a URI change. IMKit updates an open
        // conversation as messages are sent or inserted; here they show only after the next
        // resume.
        onUriChanged();
    }

    @Override
    protected void onUriChanged() {
        Uri uri = getUri();
        if (adapter == null || uri == null || uri.getLastPathSegment() == null) return;
        Conversation.ConversationType type;
        try {
            type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase());
        } catch (IllegalArgumentException e) {
            return;
        }
        adapter.setMessages(RongIM.getInstance().getLatestMessages(type, uri.getQueryParameter("targetId")));
    }
}
