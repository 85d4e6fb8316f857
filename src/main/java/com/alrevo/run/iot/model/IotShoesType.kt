package com.alrevo.run.iot.model

/**
 * One shoe model the server offers for binding; the list screen reads no fields of it yet.
 */
class IotShoesType
