/*
 * Wraps a list of ClothApplyBean batches in one applys field.
 */
package com.alrevo.run.model

data class ClothApplyOutBean(
          var applys: List<ClothApplyBean>
)
