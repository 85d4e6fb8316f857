// Stand-in for RongCloud IMKit: there is no IM server here. Messages sent, inserted or cleared are kept
// in memory per conversation, and their callbacks report success on the main looper; the send listener
// hears each send. No message arrives from others, so the receive listener is never called.
// startGroupChat points the conversation fragments of the calling activity at the group.
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.fragment.UriFragment;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static Context appContext;
    private static UserInfoProvider userInfoProvider;
    private static OnReceiveMessageListener receiveListener;
    private static ConversationBehaviorListener behaviorListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<Message>> conversations = new HashMap<>();
    private final Map<String, UserInfo> userCache = new HashMap<>();
    private UserInfo currentUser;
    private OnSendMessageListener sendListener;
    private boolean attachUserInfo, newMessageIcon, unreadMessageIcon;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        // The cache flag is ignored and the provider is only stored, never asked; IMKit asks it
        // for user info it lacks and caches the answer when the flag is true.
        userInfoProvider = provider;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public void setMessageAttachedUserInfo(boolean attach) {
        attachUserInfo = attach;
    }

    public void setCurrentUserInfo(UserInfo user) {
        currentUser = user;
        refreshUserInfoCache(user);
    }

    public void refreshUserInfoCache(UserInfo user) {
        userCache.put(user.getUserId(), user);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public void enableNewComingMessageIcon(boolean enable) {
        // Like the unread-message icon, this is only stored and nothing here reads it, whereas
        // IMKit shows these icons on its conversation screen.
        newMessageIcon = enable;
    }

    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    /** The messages of a conversation kept in this process, oldest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = conversations.get(type + "/" + targetId);
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        conversations.remove(type + "/" + targetId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(true);
            }
        });
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderId,
                              MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        final Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        message.setSentStatus(Message.SentStatus.SENT);
        keep(message);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(message);
            }
        });
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored, while IMKit passes them on for the push
        // notification that offline members get.
        final Message sent = send(message);
        if (sent == null || callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(sent);
                callback.onSuccess(sent);
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                 String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        final Message sent = send(Message.obtain(targetId, type, content));
        if (sent == null || callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onAttached(sent);
                // Progress jumps straight to 100 because nothing is uploaded; IMKit uploads the
                // picture and reports progress as it goes.
                callback.onProgress(sent, 100);
                callback.onSuccess(sent);
            }
        });
    }

    /** Opens the group conversation in the calling activity's conversation fragments. */
    public void startGroupChat(Context context, String groupId, String title) {
        // No activity is started, while IMKit opens its conversation screen with this URI; here,
        // only fragments already inside a FragmentActivity change.
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(Conversation.ConversationType.GROUP.getName())
                .appendQueryParameter("targetId", groupId).appendQueryParameter("title", title).build();
        if (context instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (f instanceof UriFragment) ((UriFragment) f).setUri(uri);
            }
        }
    }

    /** A tap on a message of the conversation screen, handed to the app's behaviour listener. */
    public static boolean onMessageClick(View view, Message message) {
        return behaviorListener != null && behaviorListener.onMessageClick(view.getContext(), view, message);
    }

    public static boolean onMessageLongClick(View view, Message message) {
        return behaviorListener != null && behaviorListener.onMessageLongClick(view.getContext(), view, message);
    }

    private Message send(Message message) {
        Message m = sendListener != null ? sendListener.onSend(message) : message;
        if (m == null) return null;
        if (currentUser != null) m.setSenderUserId(currentUser.getUserId());
        m.setSentStatus(Message.SentStatus.SENT);
        keep(m);
        if (sendListener != null) sendListener.onSent(m, null);
        return m;
    }

    private void keep(Message message) {
        String key = message.getConversationType() + "/" + message.getTargetId();
        List<Message> list = conversations.get(key);
        if (list == null) conversations.put(key, list = new ArrayList<>());
        list.add(message);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode { NOT_IN_GROUP }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
