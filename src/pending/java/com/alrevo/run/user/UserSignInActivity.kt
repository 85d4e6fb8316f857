package com.alrevo.run.user

/** The sign-in screens the newer code names: phone + SMS code (then WeChat) is UserMobileActivity. */
typealias UserSignInActivity = UserMobileActivity
typealias LoginRegisterActivity = UserMobileActivity
