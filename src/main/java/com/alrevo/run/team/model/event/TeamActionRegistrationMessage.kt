/*
 * Memberless class with no fields, so only its type carries meaning.
 */
package com.alrevo.run.team.model.event

class TeamActionRegistrationMessage
