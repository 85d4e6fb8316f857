// Stand-in for RongCloud IMLib: one chat message (kept in memory by the RongIM stand-in).
package io.rong.imlib.model;

public class Message {
    public enum SentStatus { SENDING, FAILED, SENT }

    /**
     * No message id, sent time or received status is kept, though IMLib's Message carries them.
     */
    private final String targetId;
    private final Conversation.ConversationType conversationType;
    private final MessageContent content;
    private String senderUserId;
    private SentStatus sentStatus = SentStatus.SENDING;

    private Message(String targetId, Conversation.ConversationType type, MessageContent content) {
        this.targetId = targetId;
        this.conversationType = type;
        this.content = content;
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(targetId, type, content);
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    @Override
    public String toString() {
        return "Message{" + conversationType + "/" + targetId + ", sender=" + senderUserId + ", " + sentStatus
                + ", " + content + "}";
    }
}
