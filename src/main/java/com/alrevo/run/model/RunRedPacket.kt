package com.alrevo.run.model

/**
 * Answer of the lucky red packet request after a shared run (RunRecordsService.getShareRed);
 * nothing reads its fields.
 */
class RunRedPacket
