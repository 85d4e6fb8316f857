/*
 * Holds the RegistrationGiftView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.RegistrationGiftContract

class RegistrationGiftModule( val view: RegistrationGiftContract.RegistrationGiftView)
