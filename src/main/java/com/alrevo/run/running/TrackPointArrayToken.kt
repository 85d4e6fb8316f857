/*
 * Gson type token for parsing JSON arrays into Array<TrackKiolmeterPoint>.
 */
package com.alrevo.run.running

import com.google.gson.reflect.TypeToken
import com.alrevo.run.model.TrackKiolmeterPoint

class TrackPointArrayToken : TypeToken<Array<TrackKiolmeterPoint>>()
