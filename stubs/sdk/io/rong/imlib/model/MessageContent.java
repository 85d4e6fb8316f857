// Stand-in for RongCloud IMLib: the base of every message content type.
package io.rong.imlib.model;

public abstract class MessageContent {
}
