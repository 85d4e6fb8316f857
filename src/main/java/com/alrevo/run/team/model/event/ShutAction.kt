/*
 * Memberless class; an instance holds no data beyond its own type.
 */
package com.alrevo.run.team.model.event

class ShutAction
