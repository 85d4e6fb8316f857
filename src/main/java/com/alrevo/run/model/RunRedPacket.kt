package com.alrevo.run.model

/**
 * Answer of the share red packet query; no screen reads its fields.
 */
class RunRedPacket
