/*
 * Each public method picks a command byte and content values and hands them to build, which lays
 * out the frame. Some commands share a code and differ only by a leading content flag, such as 1
 * to set and 0 to query.
 */
package com.jalmerel.icomwellblesdk.packet;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds command frames in the layout Packet reads: header, length, command, status 0, content,
 * checksum.
 */
public class CommandFactory {
    private static final byte HEADER = (byte) 0xAA;

    private byte[] build(int command, int... content) {
        // Five fixed bytes plus the content: header, length, command, status and checksum.
        byte[] frame = new byte[content.length + 5];
        frame[0] = HEADER;
        // Length counts command and status with the content, so a heartbeat with no content gets
        // 2.
        frame[1] = (byte) (content.length + 2);
        frame[2] = (byte) command;
        frame[3] = 0;
        for (int i = 0; i < content.length; i++) {
            // Each int keeps only its low 8 bits.
            frame[4 + i] = (byte) content[i];
        }
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            // The sum wraps within a byte, so a heartbeat AA 02 04 00 gets 0xAA + 0x02 + 0x04 =
            // 0xB0.
            sum += frame[i];
        }
        frame[frame.length - 1] = sum;
        return frame;
    }

    public byte[] createHeartbeatCommand() {
        return build(0x04);
    }

    public byte[] createBasicCommand() {
        return build(0x01);
    }

    public byte[] createDeviceInfoCommand() {
        return build(0x02);
    }

    public byte[] createSyncTimeCommand(Date time, boolean alarmFlag, int a, int b, int c, int d, int e, int f, int g) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // The year goes as an offset from 2000 to fit one byte, and Calendar months are
        // zero-based, hence the + 1.
        return build(0x03, cal.get(Calendar.YEAR) - 2000, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), alarmFlag ? 1 : 0,
                a, b, c, d, e, f, g);
    }

    public byte[] createTotalStepsCommand(int month, int day) {
        return build(0x10, month, day);
    }

    public byte[] createRunningLightCommand(boolean status) {
        return build(0x18, 1, status ? 1 : 0);
    }

    public byte[] createQueryRunningLightCommand() {
        return build(0x18, 0);
    }

    public byte[] createSwingLightCommand(boolean status) {
        return build(0x19, 1, status ? 1 : 0);
    }

    public byte[] createQuerySwingLightCommand() {
        return build(0x19, 0);
    }

    public byte[] createCalibrationCommand() {
        return build(0x1b);
    }

    public byte[] createSportDataCommand(int day, int startHour, int startMinute, int endHour, int endMinute) {
        return build(0x1c, day, startHour, startMinute, endHour, endMinute);
    }
}
