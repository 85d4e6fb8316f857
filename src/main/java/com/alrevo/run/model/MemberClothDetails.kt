package com.alrevo.run.model

/**
 * One page of team members for the uniform list, with the number of pages.
 */
class MemberClothDetails {
    var pages: Int = 0
    var list: ArrayList<Member> = ArrayList()
}
