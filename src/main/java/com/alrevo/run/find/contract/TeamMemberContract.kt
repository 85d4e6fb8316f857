package com.alrevo.run.find.contract

import android.view.View
import com.alrevo.run.find.model.bean.TeamMemberNew
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamMemberContract {

    interface TeamMemberPresenter {
        fun loadMembers(isRefresh: Boolean, teamId: String, key_word: String)
        fun addAttention(userId: Int, view: View, position: Int)
        fun cancelAttention(userId: Int, view: View, position: Int)
        fun setFilterType(type: Int)
        fun setSortOrder(order: Int)
    }

    interface TeamMemberView : ValueCallback2<TeamMemberPresenter> {
        fun showError(it: Resp<*>?)

        fun showMembers(members: List<TeamMemberNew>)

        fun showLoadFailure()

        /**
         * Followed and unfollowed carry the same arguments: the tapped view and the member's
         * position in the list.
         */
        fun showFollowed(memberView: View, position: Int)

        fun finishLoading(noMoreData: Boolean, isRefresh: Boolean)

        fun showApiError()

        fun showUnfollowed(memberView: View, position: Int)

        /**
         * Follow and unfollow failures are reported apart from the load failures that go to
         * showError.
         */
        fun showFollowError(it: Resp<*>)
    }
}
