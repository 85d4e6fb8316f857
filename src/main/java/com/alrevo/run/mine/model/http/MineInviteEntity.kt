/*
 * Holds one user's invite results: the invited users as a list of nested items, plus counts,
 * points and a rule page, all defaulting to empty or zero values.
 */
package com.alrevo.run.mine.model.http

import com.alrevo.run.model.OfficialEventList

class MineInviteEntity {
    /**
     * Starts as an empty list, never null, so it can be read before any data is filled in.
     */
    var inviteList: OfficialEventList<InviteItem> = OfficialEventList() //当前用户的邀请数据，数组
    var inviteCount: Int = 0 //已参加活动官方跑人次
    var inviteRuleH5: String = "" //活动奖励获取方式说明页面
    var invitePoint: Int = 0 //获得积分

    data class InviteItem(
            var user_id: Int = 0, //被邀请成功的用户ID
            var nick_name: String = "", //被邀请成功的用户昵称
            var created_at: String = "", //邀请成功的绑定时间
            var team_union_state: Int = 0, //参加官方跑活动情况，用来区分ICON 0:初始未参加 1:参加了本次活动
            var avatar: String = "" //被邀请成功用户头像
    )
}
