package com.alrevo.run.user

/** The complete-profile screen under the name the newer screens use. */
typealias CompleteInfoActivity = CompleteUserInfoActivity
