/*
 * Holds the RegistrationView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.RegistrationContract

class RegistrationModule(val view: RegistrationContract.RegistrationView)
