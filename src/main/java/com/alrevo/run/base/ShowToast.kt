package com.alrevo.run.base

import android.content.Context
import android.widget.Toast

/**
 * A short system toast, for callers that hold only a context.
 */
fun showToast(context: Context?, message: String?) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
