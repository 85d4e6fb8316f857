/*
 * Captures the generic list type Gson needs to rebuild the stored sound point list.
 */
package com.alrevo.run.util

import com.google.gson.reflect.TypeToken
import com.alrevo.run.model.SoundPoint

import java.util.ArrayList

internal class SoundPointListType : TypeToken<ArrayList<SoundPoint>>()
