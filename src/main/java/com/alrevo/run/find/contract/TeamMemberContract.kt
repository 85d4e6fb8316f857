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

        fun isLoggedIn()

        /**
         * Click and long click carry the same arguments: the tapped view and the member id.
         */
        fun onMemberClick(memberView: View, memberId: Int)

        fun setButtonState(canSetAdmin: Boolean, canDel: Boolean)

        fun markTeamRequired()

        fun onMemberLongClick(memberView: View, memberId: Int)

        /**
         * Save failures are reported apart from the failures that go to showError.
         */
        fun showSaveError(it: Resp<*>)
    }
}
