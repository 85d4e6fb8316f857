/*
 * Gson type token for ArrayList<RunRecords.Medal>, used to parse the "medals" extra.
 */
package com.alrevo.run.running

import com.google.gson.reflect.TypeToken
import com.alrevo.run.model.RunRecords

internal class MedalsListToken : TypeToken<ArrayList<RunRecords.Medal>>()
