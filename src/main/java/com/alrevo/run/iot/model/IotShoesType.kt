package com.alrevo.run.iot.model

/** A shoe model in the server's list (getShoeType); the shoe-type screen only lists them. */
class IotShoesType
