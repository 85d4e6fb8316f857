/*
 * Builds the list of instructions for each phone brand that guides the user through granting
 * background-running permissions. Each result is a RunPermissionStep holding a brand label and
 * ordered PermissionStepBean rows. getPermissionSteps picks a brand through RomUtils and caches
 * the result, while getPermissionStepsByType builds a fresh list for an explicit numeric code and
 * leaves the cache alone. In every list, a bean with a null drawable is a section heading and a
 * bean with a drawable is a numbered step with a screenshot. PermissionStepAdapter renders these
 * two kinds differently, so heading beans must keep a null image.
 */
package com.alrevo.run.running

import com.alrevo.run.R
import com.alrevo.run.model.RunPermissionStep
import com.alrevo.run.util.RomUtils

object RunPermissionStepHelper {

    /**
     * Filled on the first getPermissionSteps call and never cleared in this object, so every later
     * call returns that same instance.
     */
    private var cachedSteps: RunPermissionStep? = null

    fun getPermissionSteps(): RunPermissionStep? {
        if (cachedSteps == null) {
            // The checks run in order and the first match wins; a device that matches none falls
            // back to the Huawei list. The return type is nullable, but every branch assigns a
            // value.
            cachedSteps = when {
                RomUtils.isHuawei() -> buildHuaweiSteps()
                RomUtils.isXiaomi() -> buildXiaomiSteps()
                RomUtils.isOppo() -> buildOppoSteps()
                RomUtils.isVivo() -> buildVivoSteps()
                else -> buildHuaweiSteps()
            }
        }
        return cachedSteps
    }

    /**
     * The codes map as 1 Huawei, 2 Vivo, 3 Oppo and 4 Xiaomi; any other value, including 0 or a
     * negative number, yields Huawei. Each call builds a new object and never reads or writes
     * cachedSteps.
     */
    fun getPermissionStepsByType(type: Int): RunPermissionStep {
        return when (type) {
            1 -> buildHuaweiSteps()
            2 -> buildVivoSteps()
            3 -> buildOppoSteps()
            4 -> buildXiaomiSteps()
            else -> buildHuaweiSteps()
        }
    }

    /**
     * Unlike the other brands, this list has no heading rows, so PermissionStepAdapter shows it as
     * image steps only.
     */
    private fun buildHuaweiSteps(): RunPermissionStep {
        val list: ArrayList<RunPermissionStep.PermissionStepBean> = ArrayList()

        list.add(RunPermissionStep.PermissionStepBean(R.drawable.huawei11, "1、找到桌面\"手机管家\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.huawei12, "2、找到\"权限隐私\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.huawei13, "3、找到\"示例跑步\"APP并将开关开启如下图"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.huawei14, "4、在弹窗中找到\"允许后台活动\"如下图"))

        return RunPermissionStep("huawei", list)
    }

    private fun buildXiaomiSteps(): RunPermissionStep {
        val list: ArrayList<RunPermissionStep.PermissionStepBean> = ArrayList()

        // A null drawable marks a section heading, and step numbering restarts at 1 under each
        // heading.
        list.add(RunPermissionStep.PermissionStepBean(null, "一、自启动设置"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi11, "1、找到桌面\"安全中心\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi12, "2、找到\"应用管理\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi13, "3、找到\"权限\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi14, "4、找到\"自启动管理\"点击点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi15, "5、找到\"示例跑步\"APP并将开关开启如下图"))

        list.add(RunPermissionStep.PermissionStepBean(null, "二、省电权限设置"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi21, "1、找到桌面\"安全中心\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi22, "2、找到\"电池管理\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi23, "3、找到\"应用智能省电\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi24, "4、找到\"示例跑步\"APP点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.xiaomi25, "5、选择无限制如下图所示"))

        return RunPermissionStep("xiaomi", list)
    }

    private fun buildOppoSteps(): RunPermissionStep {
        val list: ArrayList<RunPermissionStep.PermissionStepBean> = ArrayList()

        list.add(RunPermissionStep.PermissionStepBean(null, "一、自启动设置"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo11, "1、找到桌面\"手机管家\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo12, "2、找到\"权限隐私\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo13, "3、找到\"自启动管理\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo14, "4、找到\"示例跑步\"APP并将开关开启如下图"))

        list.add(RunPermissionStep.PermissionStepBean(null, "二、省电权限设置"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo21, "1、找到桌面\"设置\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo22, "2、找到\"电池\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo23, "3、找到\"应用速冻\"并点击打开"))
        // This final step tells the user to switch the toggle off rather than on, unlike the final
        // steps in the other lists.
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.oppo24, "4、找到\"示例跑步\"APP并将开关关闭如下图"))

        return RunPermissionStep("oppo", list)
    }

    private fun buildVivoSteps(): RunPermissionStep {
        val list: ArrayList<RunPermissionStep.PermissionStepBean> = ArrayList()

        // 一、自启动设置
        list.add(RunPermissionStep.PermissionStepBean(null, "一、自启动设置"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo11, "1、找到桌面\"i管家\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo12, "2、找到\"应用管理\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo13, "3、找到\"权限管理\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo14, "4、找到\"自启动\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo15, "5、找到\"示例跑步\"APP并将开关开启如下图"))

        // 二、省电权限设置
        list.add(RunPermissionStep.PermissionStepBean(null, "二、省电权限设置"))
        // Each section begins again from the home screen, so the opening step is repeated from the
        // first section.
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo21, "1、找到桌面\"i管家\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo22, "2、找到\"电池管理\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo23, "3、找到\"后台高耗电\"并点击打开"))
        list.add(RunPermissionStep.PermissionStepBean(R.drawable.vivo24, "4、找到\"示例跑步\"APP并将开关打开如下图"))

        return RunPermissionStep("vivo", list)
    }
}
