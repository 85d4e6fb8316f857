/*
 * Memberless class, so an instance carries nothing but its type.
 */
package com.alrevo.run.team.model.event

class DelAction
