package com.alrevo.run.model

/**
 * The permission steps shown for one phone maker (type such as "huawei"): each step has a picture
 * and its text; a step without a picture is a section title.
 */
class RunPermissionStep(var type: String, var steps: ArrayList<PermissionStepBean>) {
    class PermissionStepBean(var image: Int?, var stepName: String)
}
