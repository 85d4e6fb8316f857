/*
 * The constructor splits a raw frame into its fields, and the getters return them unchanged.
 */
package com.jalmerel.icomwellblesdk.packet;

/**
 * One frame to or from the shoe: header, length (command + status + content), command, status,
 * content, checksum (byte sum of everything before it).
 */
public class Packet {
    private final byte header;
    private final byte length;
    private final byte command;
    private final byte status;
    private final byte[] content;
    private final byte checksum;

    public Packet(byte[] value) {
        // Five bytes are the minimum, which is a frame with empty content.
        if (value == null || value.length < 5) {
            throw new IllegalArgumentException("packet too short");
        }
        header = value[0];
        length = value[1];
        command = value[2];
        status = value[3];
        // Content is everything between the status and the last byte, so a 7-byte frame yields 2
        // content bytes.
        content = new byte[value.length - 5];
        System.arraycopy(value, 4, content, 0, content.length);
        checksum = value[value.length - 1];
    }

    public byte getHeader() {
        return header;
    }

    public byte getLength() {
        return length;
    }

    public byte getCommand() {
        return command;
    }

    public byte getStatus() {
        return status;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Returns the same array as getContent, the packet's own copy, so changes to it show through
     * both.
     */
    public byte[] getPayload() {
        return content;
    }

    public byte getChecksum() {
        return checksum;
    }
}
