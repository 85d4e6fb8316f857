// Stand-in for RongCloud message types: a command message from the server (none arrive here).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandNotificationMessage extends MessageContent {
}
