/*
 * Decodes reply packets received over a BleController connection and passes the decoded values to
 * whichever callback interfaces the supplied listener implements. dispatchPacket cancels the
 * connection's pending timeout, then picks a handler by command number. Each handler parses the
 * bytes into a Packet, re-checks the packet's own command and usually its status, and checks the
 * payload length, returning false on any mismatch. Most handlers keep no state. The command 29 and
 * 30 handlers share a baseline and a current step snapshot and report the field-by-field
 * difference between them, while the command 28 handler assembles each record from two sub-packets
 * checked against the day given to setDay.
 */
package com.jalmerel.icomwellblesdk.packet;

import android.util.Log;

import com.jalmerel.icomwellblesdk.BleController;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.BooleanPairListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.ConnectionListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.DataListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.DualBooleanListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.ErrorListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.LightListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.NotifyListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.ProgressListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.RealTimeDataListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.RealTimeSportsListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.ResetListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.SportsDataListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.StartListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.SwitchListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.ValueListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.ValuesListener;
import com.jalmerel.icomwellblesdk.callback.BleCallbacks.VibrationListener;
import com.jalmerel.icomwellblesdk.model.DeviceData;
import com.jalmerel.icomwellblesdk.model.RealTimeSportsData;
import com.jalmerel.icomwellblesdk.model.SportsData;

public class PacketHandler {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String logTag = "c";
    /**
     * Latest step snapshot, filled by command 29 packets once the baseline is complete and by
     * command 30 packets at any time; diffStepData subtracts baseStepData from it, and
     * mergeBaseStepData copies its non-zero fields into the baseline.
     */
    private RealTimeSportsData currentStepData;
    /**
     * Reference point for reported step counts. Command 29 sub-types 0x01 to 0x04 build it while
     * hasBaseStepData is false, and mergeBaseStepData then advances it after each report, so a
     * later diff measures change since the last merge rather than since the first baseline.
     */
    private RealTimeSportsData baseStepData;
    // 是否收到了基础值
    private boolean hasBaseStepData = false;
    /**
     * Record under assembly for command 28: sub-type 0x01 creates it with step and foot counts,
     * and sub-type 0x02 adds the remaining fields and reports it. It is not cleared after it is
     * reported.
     */
    private SportsData sleepData;
    // 天数
    private int day = 0;
    /**
     * Only dispatchPacket uses this, to cancel the pending timeout, so it must be set through
     * setConnection before the first packet arrives.
     */
    private BleController connection;

    private int combine3Bytes(byte data1, byte data2, byte data3) {
        // Joins three bytes as an unsigned big-endian 24-bit value, and masking with 0xff stops
        // negative bytes from sign-extending. Example: 0x01, 0x02, 0x03 gives 0x010203 = 66051.
        // Every caller doubles the result before storing it.
        return ((0xff & data1) << 16) | ((0xff & data2) << 8) | (0xff & data3);
    }

    //取差值
    private RealTimeSportsData diffStepData(RealTimeSportsData base, RealTimeSportsData target) {
        // Returns a new object and leaves both inputs unchanged. Each counter becomes target minus
        // base, clamped to zero when the target is lower: base walk 120 with target 150 gives 30,
        // and target 100 gives 0. Jump height, touch-ground time, pressure and in-air time are
        // copied from the target, not subtracted.
        RealTimeSportsData result = new RealTimeSportsData();
        int diff = target.getWalkStep() - base.getWalkStep();
        result.setWalkStep(diff > 0 ? diff : 0);
        diff = target.getSlowStep() - base.getSlowStep();
        result.setSlowStep(diff > 0 ? diff : 0);
        diff = target.getFastStep() - base.getFastStep();
        result.setFastStep(diff > 0 ? diff : 0);
        diff = target.getRunStep() - base.getRunStep();
        result.setRunStep(diff > 0 ? diff : 0);
        diff = target.getOuterFoot() - base.getOuterFoot();
        result.setOuterFoot(diff > 0 ? diff : 0);
        diff = target.getNormalFoot() - base.getNormalFoot();
        result.setNormalFoot(diff > 0 ? diff : 0);
        result.setJumpHeight(target.getJumpHeight());
        diff = target.getFrontFoot() - base.getFrontFoot();
        result.setFrontFoot(diff > 0 ? diff : 0);
        diff = target.getMiddleFoot() - base.getMiddleFoot();
        result.setMiddleFoot(diff > 0 ? diff : 0);
        diff = target.getBackFoot() - base.getBackFoot();
        result.setBackFoot(diff > 0 ? diff : 0);
        diff = target.getInnerFoot() - base.getInnerFoot();
        result.setInnerFoot(diff > 0 ? diff : 0);
        result.setTouchGroundTime(target.getTouchGroundTime());
        diff = target.getNeiFan() - base.getNeiFan();
        result.setNeiFan(diff > 0 ? diff : 0);
        diff = target.getNormalFan() - base.getNormalFan();
        result.setNormalFan(diff > 0 ? diff : 0);
        diff = target.getWaiFan() - base.getWaiFan();
        result.setWaiFan(diff > 0 ? diff : 0);
        result.setPressure(target.getPressure());
        result.setInAirTime(target.getInAirTime());
        diff = target.getTotalStep() - base.getTotalStep();
        result.setTotalStep(diff > 0 ? diff : 0);
        return result;
    }

    private Packet parsePacket(byte[] bytes) {
        // Any exception from the Packet constructor is printed and turned into null. Every handler
        // checks for null and returns false, so a frame that cannot be parsed never reaches a
        // listener.
        Packet packet = null;
        try {
            packet = new Packet(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    private boolean hasPayload(byte[] payload, int length) {
        // True only when the payload exists and has at least length bytes. Handlers call this
        // before indexing, so a null or short payload gives false instead of an index exception.
        return payload != null && payload.length >= length;
    }

    private void mergeBaseStepData(){
        // Copies each non-zero field of currentStepData into baseStepData and leaves base fields
        // alone where current is zero. Example: base total 200 and current total 260 with current
        // run 0 make base total 260, while base run keeps its old value. Both callers run this
        // right after a report and make sure baseStepData exists first, so the next diff starts
        // from the values just reported.
        if (currentStepData != null) {
            if (currentStepData.getSlowStep() != 0) {
                baseStepData.setSlowStep(currentStepData.getSlowStep());
            }
            if (currentStepData.getFastStep() != 0) {
                baseStepData.setFastStep(currentStepData.getFastStep());
            }
            if (currentStepData.getWalkStep() != 0) {
                baseStepData.setWalkStep(currentStepData.getWalkStep());
            }
            if (currentStepData.getRunStep() != 0) {
                baseStepData.setRunStep(currentStepData.getRunStep());
            }
            if (currentStepData.getOuterFoot() != 0) {
                baseStepData.setOuterFoot(currentStepData.getOuterFoot());
            }
            if (currentStepData.getNormalFoot() != 0) {
                baseStepData.setNormalFoot(currentStepData.getNormalFoot());
            }
            if (currentStepData.getJumpHeight() != 0) {
                baseStepData.setJumpHeight(currentStepData.getJumpHeight());
            }
            if (currentStepData.getFrontFoot() != 0) {
                baseStepData.setFrontFoot(currentStepData.getFrontFoot());
            }
            if (currentStepData.getMiddleFoot() != 0) {
                baseStepData.setMiddleFoot(currentStepData.getMiddleFoot());
            }
            if (currentStepData.getBackFoot() != 0) {
                baseStepData.setBackFoot(currentStepData.getBackFoot());
            }
            if (currentStepData.getInnerFoot() != 0) {
                baseStepData.setInnerFoot(currentStepData.getInnerFoot());
            }
            if (currentStepData.getTouchGroundTime() != 0) {
                baseStepData.setTouchGroundTime(currentStepData.getTouchGroundTime());
            }
            if (currentStepData.getNeiFan() != 0) {
                baseStepData.setNeiFan(currentStepData.getNeiFan());
            }
            if (currentStepData.getNormalFan() != 0) {
                baseStepData.setNormalFan(currentStepData.getNormalFan());
            }
            if (currentStepData.getWaiFan() != 0) {
                baseStepData.setWaiFan(currentStepData.getWaiFan());
            }
            if (currentStepData.getPressure() != 0) {
                baseStepData.setPressure(currentStepData.getPressure());
            }
            if (currentStepData.getInAirTime() != 0) {
                baseStepData.setInAirTime(currentStepData.getInAirTime());
            }
            if (currentStepData.getTotalStep() != 0) {
                baseStepData.setTotalStep(currentStepData.getTotalStep());
            }
        }
    }

    private boolean isSyncEnd(Packet packet) {
        // Status 0x02 marks the end of a command 28 sync; the other handlers treat status 1 as
        // success.
        return packet.getStatus() == 0x02;
    }

    /**
     * Accepts only a command 2 packet with status 1 and a payload of at least six bytes. Bytes 0-1
     * and 4-5 are big-endian 16-bit version and build numbers passed to a ValuesListener, while
     * bytes 2 and 3 are only logged.
     */
    private boolean handleVersion(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 2) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{2}));
            return false;
        }
        if (packet.getStatus() == 1) {
            byte[] values = packet.getPayload();
            if (!hasPayload(values, 6)) {
                return false;
            }
            byte platform = values[2];
            byte group = values[3];
            // values[0] is a signed byte, so the shift can go negative, and the & 0xffff that
            // follows restores the unsigned 16-bit value. Example: values[0] = 0x81 (-127) and
            // values[1] = 0x05 give -32512 + 5 = -32507, which masks to 0x8105 = 33029. The build
            // number is computed the same way.
            int version = (values[0] << 8) + (values[1] & 0xff);
            version &= 0xffff;
            int build = (values[4] << 8) + (values[5] & 0xff);
            build &= 0xffff;
            Log.i(logTag, "analyze version [ platform " + platform + " group " + group + " version " + version + " build " + build + " ]");
            if (valueListener instanceof ValuesListener) {
                ((ValuesListener) valueListener).onValues(version, build);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Unlike the other handlers, this one checks neither command nor status. Any parsable packet
     * with a payload of at least two bytes is read as an unsigned big-endian 16-bit voltage.
     */
    private boolean handleBattery(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        byte[] values = packet.getPayload();
        if (!hasPayload(values, 2)) {
            return false;
        }
        int vol = (values[0] & 0xff) << 8;
        vol |= values[1] & 0xff;
        // Maps the voltage to a level from 0 to 5 by the first threshold it reaches from the top:
        // 280 or more gives 5, 278 gives 4, 273 gives 3, 266 gives 2, 256 gives 1, and anything
        // lower stays 0. Example: bytes 0x01 0x13 are 275, which gives level 3.
        int batteryLevel = 0;
        if (vol >= 280) {
            batteryLevel = 5;
        } else if (vol >= 278) {
            batteryLevel = 4;
        } else if (vol >= 273) {
            batteryLevel = 3;
        } else if (vol >= 266) {
            batteryLevel = 2;
        } else if (vol >= 256) {
            batteryLevel = 1;
        }
        Log.i(logTag, "analyze battery level " + batteryLevel + ", voltage " + vol);
        // The listener receives the level, not the voltage, through ErrorListener.onErrorCode.
        if (valueListener instanceof ErrorListener) {
            ((ErrorListener) valueListener).onErrorCode(batteryLevel);
        }
        return true;
    }

    /**
     * Command 3 with status 1 triggers StartListener.onStart. Any other status returns false
     * without a callback.
     */
    private boolean handleSetTime(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 3) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{3}));
            return false;
        }
        if (packet.getStatus() == 1) {
            Log.i(logTag, "analyze set time success");
            if (valueListener instanceof StartListener) {
                ((StartListener) valueListener).onStart();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each command 28 record arrives as two sub-packets told apart by payload byte 2. Type 0x01
     * starts a new sleepData and type 0x02 completes and reports it. Both carry a day byte that
     * must equal the day field, or the method returns false. The end-of-sync status is checked
     * before the payload, so an end packet needs no payload at all.
     */
    private boolean handleSleepSync(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 28) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{28}));
            return false;
        }

        if (isSyncEnd(packet)) {
            Log.e(logTag, "同步结束");
            if (valueListener instanceof SportsDataListener) {
                ((SportsDataListener) valueListener).onFinished();
            }
            return true;
        }

        byte[] values = packet.getPayload();
        if (!hasPayload(values, 3)) {
            return false;
        }
        // Data types other than 0x01 and 0x02 match no branch and return true with no effect.
        byte dataType = values[2];

        if (dataType == 0x01) {
            if (!hasPayload(values, 13)) {
                return false;
            }
            sleepData = new SportsData();
            sleepData.setHour(values[0]);
            sleepData.setMinutes(values[1]);
            // Counts in bytes 3 to 11 are single unsigned bytes, each doubled, so each tops out at
            // 510. Walk steps are derived rather than read: slow 10 and fast 5 become 20 + 10 =
            // 30.
            sleepData.setSlowStep(((int) values[3] & 0xff) * 2);
            sleepData.setFastStep(((int) values[4] & 0xff) * 2);
            sleepData.setWalkStep(sleepData.getSlowStep() + sleepData.getFastStep());
            sleepData.setRunStep(((int) values[5] & 0xff) * 2);
            sleepData.setFrontFoot((values[6] & 0xff) * 2);
            sleepData.setMiddleFoot((values[7] & 0xff) * 2);
            sleepData.setBackFoot((values[8] & 0xff) * 2);
            sleepData.setInnerFoot((values[9] & 0xff) * 2);
            sleepData.setNormalFoot((values[10] & 0xff) * 2);
            sleepData.setOuterFoot((values[11] & 0xff) * 2);
            int curDay = values[12] & 0xff;
            // sleepData has already been replaced when this check fails, so after a day mismatch
            // the new record still stays in place for a following 0x02 packet.
            if (curDay != day) {
                Log.e(logTag, "同步出错1,当前日期 = " + day + ", 收到的日期 = " + curDay);
                return false;
            }
        } else if (dataType == 0x02) {
            if (!hasPayload(values, 15)) {
                return false;
            }
            // A 0x02 packet with no earlier 0x01 is ignored but still returns true.
            if (sleepData != null) {
                sleepData.setNeiFan((values[3] & 0xff) * 2);
                sleepData.setNormalFan((values[4] & 0xff) * 2);
                sleepData.setWaiFan((values[5] & 0xff) * 2);
                // Jump height and pressure are 16-bit big-endian values divided by 100, so 0x01
                // 0xF4 = 500 gives 5.0. The two time fields below keep the raw 16-bit value.
                sleepData.setJumpHeight(((values[6] & 0xff) << 8 | (values[7] & 0xff)) / 100.0);
                sleepData.setPressure(((values[8] & 0xff) << 8 | (values[9] & 0xff)) / 100.0);
                sleepData.setTouchGroundTime((double) ((values[10] & 0xff) << 8 | (values[11] & 0xff)));
                sleepData.setInAirTime((double) ((values[12] & 0xff) << 8 | (values[13] & 0xff)));
                int curDay = values[14] & 0xff;
                // The fields above are already written when this check fails, and the record is
                // then not reported.
                if (curDay != day) {
                    Log.e(logTag, "同步出错2,当前日期 = " + day + ", 收到的日期 = " + curDay);
                    return false;
                }
                Log.i(logTag, "同步数据 " + sleepData.toString());
                if (valueListener instanceof SportsDataListener) {
                    ((SportsDataListener) valueListener).onSportsData(sleepData);
                }
            }
        }
        return true;
    }

    /**
     * Command 6 with status 1 carries two six-byte samples, each holding X, Y and Z as two-byte
     * signed values converted by HexUtil.toSignedShort. Each sample goes to
     * DataListener.onDeviceData in its own call, bytes 0-5 first and then bytes 6-11.
     */
    private boolean handleRangeRecord(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 6) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{6}));
            return false;
        }
        if (packet.getStatus() == 1) {
            byte[] payload = packet.getPayload();
            if (!hasPayload(payload, 12)) {
                return false;
            }
            DeviceData data0 = new DeviceData();
            data0.setX(HexUtil.toSignedShort(new byte[]{payload[0], payload[1]}, true));
            data0.setY(HexUtil.toSignedShort(new byte[]{payload[2], payload[3]}, true));
            data0.setZ(HexUtil.toSignedShort(new byte[]{payload[4], payload[5]}, true));
            if (valueListener instanceof DataListener) {
                ((DataListener) valueListener).onDeviceData(data0);
            }
            DeviceData data1 = new DeviceData();
            data1.setX(HexUtil.toSignedShort(new byte[]{payload[6], payload[7]}, true));
            data1.setY(HexUtil.toSignedShort(new byte[]{payload[8], payload[9]}, true));
            data1.setZ(HexUtil.toSignedShort(new byte[]{payload[10], payload[11]}, true));
            if (valueListener instanceof DataListener) {
                ((DataListener) valueListener).onDeviceData(data1);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Command 5 with status 1 calls ResetListener.onReset. A wrong command or any other status
     * returns false with no callback.
     */
    private boolean handleAckOnly(byte[] originPacket, ValueListener valueListener) {
        Packet packet = parsePacket(originPacket);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 5) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{5}));
            return false;
        } else if (packet.getStatus() == 1) {
            if (valueListener instanceof ResetListener) {
                ((ResetListener) valueListener).onReset();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Command 29 runs in two phases. Until hasBaseStepData is set, sub-types 0x01 to 0x04 fill
     * baseStepData, and 0x04 closes that phase. After that they fill currentStepData, and only
     * 0x01 and 0x04 report the diff against the baseline to RealTimeSportsListener and then merge
     * current into the baseline. Sub-types 0x02 and 0x03 only store fields.
     */
    private boolean handleStepData(byte[] bytes, ValueListener callback) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 29) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{29}));
            return false;
        }
        byte[] payload = packet.getPayload();
        if (!hasPayload(payload, 1)) {
            return false;
        }
        byte type = payload[0];
        // Before any baseline exists, only a 0x01 packet can start one; other sub-types are
        // dropped and still count as handled.
        if (!hasBaseStepData && baseStepData == null && type != 0x01) {
            return true;
        }
        int slowStep;
        int fastStep;
        int runStep;
        int totalStep;

        if (type == 0x01) {
            if (!hasPayload(payload, 4)) {
                return false;
            }
            // Example: payload bytes 1 to 3 of 0x00 0x00 0x64 read as 100 and are stored as a
            // total of 200.
            totalStep = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            // The slow, fast and run split is read only when the raw frame is longer than nine
            // bytes and the payload reaches thirteen bytes. Otherwise all three are zero, and walk
            // steps are zero as well.
            if (bytes.length > 9 && hasPayload(payload, 13)) {
                //慢走步数
                slowStep = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
                //快走步数
                fastStep = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
                //跑步步数
                runStep = combine3Bytes(payload[10], payload[11], payload[12]) * 2;
            } else {
                slowStep = 0;
                fastStep = 0;
                runStep = 0;
            }
            // While the baseline is still being built, each 0x01 packet replaces baseStepData with
            // a new object, dropping any 0x02 or 0x03 fields gathered before it, and nothing is
            // reported.
            if (  !hasBaseStepData) {
                baseStepData = new RealTimeSportsData();
                baseStepData.setTotalStep(totalStep);
                baseStepData.setSlowStep(slowStep);
                baseStepData.setFastStep(fastStep);
                baseStepData.setWalkStep(slowStep + fastStep);
                baseStepData.setRunStep(runStep);
                return true;
            }
            // currentStepData may already exist from an earlier packet, including a command 30
            // packet. It is then reused, so fields not set here keep their earlier values.
            if (currentStepData == null) {
                currentStepData = new RealTimeSportsData();
            }
            currentStepData.setTotalStep(totalStep);
            currentStepData.setSlowStep(slowStep);
            currentStepData.setFastStep(fastStep);
            currentStepData.setWalkStep(slowStep + fastStep);
            currentStepData.setRunStep(runStep);
            // The diff is computed only when the listener implements RealTimeSportsListener, but
            // the merge at the end of the method runs either way.
            if (callback instanceof RealTimeSportsListener) {
                RealTimeSportsData diffData = diffStepData(baseStepData, currentStepData);
                ((RealTimeSportsListener) callback).onRealTimeSports(diffData);
            }
        } else if (type == 0x02) {
            if (!hasPayload(payload, 14)) {
                return false;
            }
            int innerFoot = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            int normalFoot = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
            int outerFoot = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
            double jumpheight = ((payload[10] & 0xff) << 8 | (payload[11] & 0xff)) / 100.0d;
            double pressure = ((payload[12] & 0xff) << 8 | (payload[13] & 0xff)) / 100.0d;
            RealTimeSportsData tmp;
            // While the baseline is open, baseStepData is known to exist because only a 0x01
            // packet gets past the earlier check. Pressure is then written to whichever object was
            // chosen.
            if (  !hasBaseStepData) {
                baseStepData.setInnerFoot(innerFoot);
                baseStepData.setNormalFoot(normalFoot);
                baseStepData.setOuterFoot(outerFoot);
                baseStepData.setJumpHeight(jumpheight);
                tmp = baseStepData;
            } else {
                currentStepData.setInnerFoot(innerFoot);
                currentStepData.setNormalFoot(normalFoot);
                currentStepData.setOuterFoot(outerFoot);
                currentStepData.setJumpHeight(jumpheight);
                tmp = currentStepData;
            }
            tmp.setPressure(pressure);
            return true;
        } else if (type == 0x03) {
            if (!hasPayload(payload, 14)) {
                return false;
            }
            int frontfoot = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            int middlefoot = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
            int backfoot = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
            // Touch-ground and in-air times are raw 16-bit big-endian values; dividing by 1.0 only
            // turns them into doubles.
            double touchtime = ((payload[10] & 0xff) << 8 | (payload[11] & 0xff)) / 1.0d;
            double raisetime = ((payload[12] & 0xff) << 8 | (payload[13] & 0xff)) / 1.0d;
            RealTimeSportsData tmp;
            if (   !hasBaseStepData) {
                baseStepData.setFrontFoot(frontfoot);
                baseStepData.setMiddleFoot(middlefoot);
                baseStepData.setBackFoot(backfoot);
                baseStepData.setTouchGroundTime(touchtime);
                tmp = baseStepData;
            } else {
                currentStepData.setFrontFoot(frontfoot);
                currentStepData.setMiddleFoot(middlefoot);
                currentStepData.setBackFoot(backfoot);
                currentStepData.setTouchGroundTime(touchtime);
                tmp = currentStepData;
            }
            tmp.setInAirTime(raisetime);
            return true;
        } else if (type == 0x04) {
            if (!hasPayload(payload, 10)) {
                return false;
            }
            int neiFan = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            int zhongFan = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
            int waiFan = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
            // This 0x04 packet closes the baseline phase, so the baseline is only complete after a
            // 0x01 has started it and a 0x04 has ended it. A 0x02 or 0x03 packet arriving after
            // this point goes to currentStepData instead.
            if (!hasBaseStepData) {
                baseStepData.setNeiFan(neiFan);
                baseStepData.setNormalFan(zhongFan);
                baseStepData.setWaiFan(waiFan);
                hasBaseStepData = true;
                return true;
            }
            if (currentStepData == null) {
                currentStepData = new RealTimeSportsData();
            }
            currentStepData.setNeiFan(neiFan);
            currentStepData.setNormalFan(zhongFan);
            currentStepData.setWaiFan(waiFan);
            if (callback instanceof RealTimeSportsListener) {
                RealTimeSportsData diffData = diffStepData(baseStepData, currentStepData);
                ((RealTimeSportsListener) callback).onRealTimeSports(diffData);
            }
        } else {
            // Unknown sub-types return true without touching either snapshot and without merging.
            return true;
        }
        // Only the two reporting paths, 0x01 and 0x04 after the baseline is complete, reach this
        // merge.
        mergeBaseStepData();
        return true;
    }

    /**
     * Command 30 rebuilds currentStepData from sub-types 0x01 to 0x04. Only 0x04 reports, through
     * RealTimeDataListener, and merges. Sub-types 0x02 and 0x03 create currentStepData if no
     * earlier 0x01 packet did. If command 29 packets have not created baseStepData, the 0x04
     * diff is taken against an empty baseline.
     */
    private boolean handleStepRecord(byte[] bytes, ValueListener dataListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 30) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{30}));
            return false;
        }
        byte[] payload = packet.getPayload();
        if (!hasPayload(payload, 1)) {
            return false;
        }
        byte type = payload[0];

        if (type == 0x01) {
            if (!hasPayload(payload, 4)) {
                return false;
            }
            // Same layout as command 29 sub-type 0x01: a doubled 24-bit total, then slow, fast and
            // run counts that are read only when the frame exceeds nine bytes and the payload
            // reaches thirteen bytes.
            int totalstep = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            //慢走步数
            int slowstep = 0;
            int fastStep = 0;
            int runStep = 0;
            if (bytes.length > 9 && hasPayload(payload, 13)) {
                //慢走步数
                int slowstep2 = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
                //快走步数
                int fastStep2 = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
                //跑步步数
                int runStep2 = combine3Bytes(payload[10], payload[11], payload[12]) * 2;
                slowstep = slowstep2;
                fastStep = fastStep2;
                runStep = runStep2;
            }
            // Unlike command 29, every 0x01 here replaces currentStepData outright. Foot, fan and
            // timing fields from earlier packets return to the new object's defaults until later
            // sub-types set them again.
            currentStepData = new RealTimeSportsData();
            currentStepData.setTotalStep(totalstep);
            currentStepData.setSlowStep(slowstep);
            currentStepData.setFastStep(fastStep);
            currentStepData.setWalkStep(slowstep + fastStep);
            currentStepData.setRunStep(runStep);
        } else if (type == 0x02) {
            if (!hasPayload(payload, 14)) {
                return false;
            }
            int innerFoot = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            int normalFoot = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
            int outerFoot = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
            double jumpheight = ((payload[10] & 0xff) << 8 | (payload[11] & 0xff)) / 100.0d;
            double pressure = ((payload[12] & 0xff) << 8 | (payload[13] & 0xff)) / 100.0d;
            if (currentStepData == null) {
                currentStepData = new RealTimeSportsData();
            }
            currentStepData.setInnerFoot(innerFoot);
            currentStepData.setNormalFoot(normalFoot);
            currentStepData.setOuterFoot(outerFoot);
            currentStepData.setJumpHeight(jumpheight);
            currentStepData.setPressure(pressure);
        } else if (type == 0x03) {
            if (!hasPayload(payload, 14)) {
                return false;
            }
            int frontfoot = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            int middlefoot = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
            int backfoot = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
            double touchtime = ((payload[10] & 0xff) << 8 | (payload[11] & 0xff)) / 1.0d;
            double raisetime = ((payload[12] & 0xff) << 8 | (payload[13] & 0xff)) / 1.0d;
            if (currentStepData == null) {
                currentStepData = new RealTimeSportsData();
            }
            currentStepData.setFrontFoot(frontfoot);
            currentStepData.setMiddleFoot(middlefoot);
            currentStepData.setBackFoot(backfoot);
            currentStepData.setTouchGroundTime(touchtime);
            currentStepData.setInAirTime(raisetime);
        } else if (type == 0x04) {
            if (!hasPayload(payload, 10)) {
                return false;
            }
            int neiFan = combine3Bytes(payload[1], payload[2], payload[3]) * 2;
            int zhongFan = combine3Bytes(payload[4], payload[5], payload[6]) * 2;
            int waiFan = combine3Bytes(payload[7], payload[8], payload[9]) * 2;
            if (currentStepData == null) {
                currentStepData = new RealTimeSportsData();
            }
            currentStepData.setNeiFan(neiFan);
            currentStepData.setNormalFan(zhongFan);
            currentStepData.setWaiFan(waiFan);
            if (baseStepData == null) {
                baseStepData = new RealTimeSportsData();
            }
            if (dataListener instanceof RealTimeDataListener) {
                RealTimeSportsData diffData = diffStepData(baseStepData, currentStepData);
                ((RealTimeDataListener) dataListener).onRealTimeData(diffData);
            }
            // The merge runs even when the listener is not a RealTimeDataListener, so the baseline
            // shared with command 29 moves forward either way. hasBaseStepData is left unchanged
            // here.
            mergeBaseStepData();
        }
        // Sub-types other than 0x01 to 0x04 also reach this line and return true.
        return true;
    }

    /**
     * Command 16 with status 1 reads payload bytes 0 to 3 as a big-endian 32-bit count and doubles
     * it before passing it to ProgressListener.onProgress. Example: 0x00 0x00 0x01 0xF4 is 500,
     * reported as 1000. A raw count above 0x3FFFFFFF wraps to a negative number when doubled in
     * int arithmetic.
     */
    private boolean handleTotalStep(byte[] bytes, ValueListener dataListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 16) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{16}));
            return false;
        }
        if (packet.getStatus() == 1) {
            byte[] payload = packet.getPayload();
            if (!hasPayload(payload, 4)) {
                return false;
            }
            int step = (((payload[0] & 0xff) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff)) * 2;
            Log.i(logTag, "receive total step success, step = " + step);
            if (dataListener instanceof ProgressListener) {
                ((ProgressListener) dataListener).onProgress(step);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The SwitchListener hears the outcome in both cases, true for status 1 and false otherwise,
     * but only status 1 returns true. A wrong command returns false before any callback.
     */
    private boolean handleFlagReply23(byte[] originPacket, ValueListener valueListener) {
        Packet packet = parsePacket(originPacket);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 23) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{23}));
            return false;
        }
        if (packet.getStatus() == 1) {
            if (valueListener instanceof SwitchListener) {
                ((SwitchListener) valueListener).onSwitch(true);
            }
            return true;
        } else {
            if (valueListener instanceof SwitchListener) {
                ((SwitchListener) valueListener).onSwitch(false);
            }
            return false;
        }
    }

    /**
     * Same shape as command 23 but reports through NotifyListener.onNotify. A non-success status
     * still notifies with false and then returns false.
     */
    private boolean handleFlagReply26(byte[] originPacket, ValueListener valueListener) {
        Packet packet = parsePacket(originPacket);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 26) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{26}));
            return false;
        }
        if (packet.getStatus() == 1) {
            if (valueListener instanceof NotifyListener) {
                ((NotifyListener) valueListener).onNotify(true);
            }
            return true;
        } else {
            if (valueListener instanceof NotifyListener) {
                ((NotifyListener) valueListener).onNotify(false);
            }
            return false;
        }
    }

    /**
     * Command 24 with status 1: payload byte 0 equal to 0x01 means enabled and any other value
     * means disabled. A listener implementing both DualBooleanListener and LightListener receives
     * both calls, the dual one first, and onDualBoolean's first argument is always true.
     */
    private boolean handleRunningLight(byte[] originPacket, ValueListener valueListener) {
        Packet packet = parsePacket(originPacket);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 24) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{24}));
            return false;
        }
        if (packet.getStatus() == 1) {
            byte[] payload = packet.getPayload();
            if (!hasPayload(payload, 1)) {
                return false;
            }
            final boolean enable = payload[0] == 0x01;
            Log.i(logTag, "receive running light, enable  = " + enable);
            if (valueListener instanceof DualBooleanListener) {
                ((DualBooleanListener) valueListener).onDualBoolean(true, enable);
            }
            if (valueListener instanceof LightListener) {
                ((LightListener) valueListener).onLight(enable);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Command 25 follows the command 24 pattern but reports to BooleanPairListener and
     * VibrationListener. Byte 0 equal to 0x01 gives true and anything else gives false.
     */
    private boolean handleRunningLightSetting(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 25) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{25}));
            return false;
        }
        if (packet.getStatus() == 1) {
            byte[] values = packet.getPayload();
            if (!hasPayload(values, 1)) {
                return false;
            }
            final boolean enable = values[0] == 0x01;
            Log.i(logTag, "receive running light, enable  = " + enable);
            if (valueListener instanceof BooleanPairListener) {
                ((BooleanPairListener) valueListener).onBooleanPair(true, enable);
            }
            if (valueListener instanceof VibrationListener) {
                ((VibrationListener) valueListener).onVibrate(enable);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Command 27 with status 1: event code 0 calls onConnected, code 1 calls onDisconnected, and
     * every other code goes to onValue as a signed byte, so 0xFF arrives as -1. A listener that is
     * not a ConnectionListener gets nothing, yet the method still returns true.
     */
    private boolean handleButtonEvent(byte[] bytes, ValueListener valueListener) {
        Packet packet = parsePacket(bytes);
        if (packet == null) {
            return false;
        }
        if (packet.getCommand() != 27) {
            Log.e(logTag, "analyze type error current = " + HexUtil.toHexString(new byte[]{packet.getCommand()})
                    + ", require = " + HexUtil.toHexString(new byte[]{27}));
            return false;
        }
        if (packet.getStatus() == 1) {
            byte[] payload = packet.getPayload();
            if (!hasPayload(payload, 1)) {
                return false;
            }
            final byte eventCode = payload[0];
            if (valueListener instanceof ConnectionListener) {
                if (eventCode == 0) {
                    ((ConnectionListener) valueListener).onConnected();
                } else if (eventCode == 1) {
                    ((ConnectionListener) valueListener).onDisconnected();
                } else {
                    ((ConnectionListener) valueListener).onValue(eventCode);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stores day minus one, so setDay(3) makes command 28 records with day byte 2 pass the check.
     * setDay(0) stores -1, which no masked day byte from 0 to 255 can match.
     */
    public void setDay(int day) {
        this.day = day-1;
    }

    /**
     * Must be called before dispatchPacket, which uses the connection on every call without a null
     * check.
     */
    public void setConnection(BleController connection) {
        this.connection = connection;
    }

    /**
     * The command argument only selects the handler. Each handler except battery then compares it
     * with the packet's own command byte and returns false on a mismatch. Unknown commands return
     * true without parsing. Otherwise the result is false for bytes that cannot be parsed, a wrong
     * command, a failed status, a short payload or a day mismatch.
     */
    public boolean dispatchPacket(byte[] packetValue, int command, ValueListener dataListener) {
        // The timeout is cancelled before any decoding, so it is cleared even when the packet then
        // fails to parse or fails a check.
        connection.cancelTimeout();
        boolean quickHandleResult = false;
        switch (command) {
            case 2:
                quickHandleResult = handleVersion(packetValue, dataListener);
                break;
            case 1:
                quickHandleResult = handleBattery(packetValue, dataListener);
                break;
            case 3:
                quickHandleResult = handleSetTime(packetValue, dataListener);
                break;
            case 28:
                quickHandleResult = this.handleSleepSync(packetValue, dataListener);
                break;
            case 6:
                quickHandleResult = handleRangeRecord(packetValue, dataListener);
                break;
            case 5:
                quickHandleResult = this.handleAckOnly(packetValue, dataListener);
                break;
            case 30:
                quickHandleResult = handleStepRecord(packetValue, dataListener);
                break;
            case 29:
                quickHandleResult = handleStepData(packetValue, dataListener);
                break;

            case 16:
                quickHandleResult = handleTotalStep(packetValue, dataListener);
                break;

            case 27:
                quickHandleResult = handleButtonEvent(packetValue, dataListener);
                break;

            case 23:
                quickHandleResult = handleFlagReply23(packetValue, dataListener);
                break;

            case 26:
                quickHandleResult = handleFlagReply26(packetValue, dataListener);
                break;

            case 24:
                quickHandleResult = handleRunningLight(packetValue, dataListener);
                break;

            case 25:
                quickHandleResult = handleRunningLightSetting(packetValue, dataListener);
                break;

            default:
                quickHandleResult = true;
                break;
        }
        return quickHandleResult;
    }
}
