/*
 * Gson type token for parsing JSON arrays into Array<RunRecords.Point>.
 */
package com.alrevo.run.running

import com.google.gson.reflect.TypeToken
import com.alrevo.run.model.RunRecords

class PointArrayToken : TypeToken<Array<RunRecords.Point>>()
