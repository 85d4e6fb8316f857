// Stand-in for RongCloud IMLib: conversation kinds.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        GROUP;

        /** The name used in conversation URIs, e.g. "group". */
        public String getName() {
            return name().toLowerCase();
        }
    }
}
