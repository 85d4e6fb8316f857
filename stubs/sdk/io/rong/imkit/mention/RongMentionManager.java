// Stand-in for RongCloud IMKit: @-mentions. It keeps the app's mention-input listener; a picked member
// is kept as the last mention (the stand-in conversation screen has no input box to put it in).
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager instance = new RongMentionManager();
    private IMentionedInputListener listener;
    private UserInfo lastMentioned;

    public static RongMentionManager getInstance() {
        return instance;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    public void mentionMember(UserInfo user) {
        lastMentioned = user;
    }

    public interface IMentionedInputListener {
        boolean onMentionedInput(Conversation.ConversationType type, String targetId);
    }
}
