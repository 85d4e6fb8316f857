/*
 * Holds the GATT UUIDs that BLEService matches during discovery and notification setup, plus an
 * enum of firmware upgrade stages.
 */
package com.jalmerel.icomwellblesdk;

import java.util.UUID;

public class GattUuids {
	/**
	 * Upgrade stages, listed from not started through connecting, starting, validating and
	 * disconnecting to completed or aborted.
	 */
	public enum UpgradeStatus{
		UPRGRADE_UNSTART,					//未开始
		UPRGRADE_CONNECTING,				//正在连接
		UPRGRADE_CONNECTED,				    //连接成功
		UPRGRADE_PROCESS_STARTING,          //开始升级
		UPRGRADE_PROCESS_STARTED,           //开始升级
		UPRGRADE_ENABLING_DFU_MODE,         //准备DFU模式
		UPRGRADE_VALIDATING,				//正在验证文件
		UPRGRADE_DISCONNECTING,				//升级中断开连接
		UPRGRADE_DISCONNECTED,				//升级中断开连接
		UPRGRADE_COMPLETED,					//完成
		UPRGRADE_ABORTED;						//取消
	}
	
	/**
	 * Main service holding fff1 to fff4; BLEService writes commands to fff1 and fff3 and enables
	 * notifications on fff2 and fff4, whatever the field names say.
	 */
	static final UUID mainServiceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	
	static final UUID commandWriteUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	
	static final UUID commandNotifyUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	
	static final UUID dataNotifyUuid = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	
	static final UUID dataWriteUuid = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Service whose characteristics let BLEService tell application firmware (8ec90003) from
	 * bootloader mode (8ec90001 or 8ec90002).
	 */
	static final UUID dfuServiceUuid = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
	
	static final UUID applicationCharacteristicUuid = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");

	static final UUID dfuControlPointUuid = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");

	static final UUID dfuPacketUuid = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");

	/**
	 * Standard Client Characteristic Configuration descriptor, written with the
	 * enable-notification value.
	 */
	static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
