/*
 * Drives member selection for a team action through photoService: paged sign-up lists, role lists,
 * assigning a role and fetching a role's media, with results sent to a
 * TeamMemberSelectContract.View2. Every request is enqueued asynchronously. The role callbacks
 * sort replies three ways: code 1 with data goes to a dedicated show method, any other parsed body
 * goes to showUpdateResult, and HTTP or network failures go to showApiError. loadRoleMsg chains
 * into downloadMedia, which fetches the media with its own DownloadService, writes it to a file
 * and reports the file's absolute path through showMessage.
 */
package com.alrevo.run.team.presenter

import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.api.DownloadService
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamMemberSelectContract
import com.alrevo.run.team.model.http.RoleListData
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.team.model.http.TeamActionMember
import com.alrevo.run.util.PreferenceManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.IOException

class TeamActionPresenter(view :TeamMemberSelectContract.View2) :TeamMemberSelectContract.Presenter{

    private var view = view
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * Fetches one page from signUpList for the given team and action, passing type and page on as
     * given.
     */
    override fun loadSignUpList(type: Int, page: Int, teamId: Int, actionId: Int) {
        val callback = object : Callback<Resp<OfficialEventList<TeamActionMember>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamActionMember>>>?, e: Throwable?) {
                if (null != view) {
                    view.showMembersLoadFailed(null)
                }
            }


            override fun onResponse(call: Call<Resp<OfficialEventList<TeamActionMember>>>?, response: Response<Resp<OfficialEventList<TeamActionMember>>>?) {
                // Success needs an HTTP 2xx, a parsed body, code 1 and non-null data. Anything
                // else goes to showMembersLoadFailed with whatever body parsed, which is null on a
                // network failure.
                if (null != response && response.isSuccessful && null != response.body() && response.body()!!.code == 1 && response.body()!!.data != null ) {
                    if (null != view) {
                        view.showMembers(response.body()!!)
                    }
                } else {
                    if (null != view) {
                        view.showMembersLoadFailed(response?.body())
                    }
                }
            }


        }
        val call = api.photoService.signUpList(type,page,teamId,actionId)
        call.enqueue( callback )
    }

    /**
     * Only roleId, type and teamId are sent; image, text, role_name and color are handed back to
     * showMemberRole once the server accepts the role.
     */
    override fun setActionRole(teamId: Int, roleId: Int, type: Int, image: ImageView, text: TextView, role_name: String, color: Int) {
        // There are three outcomes: an HTTP or network failure gives showApiError, code 1 with
        // data gives showMemberRole, and any other parsed body goes to showUpdateResult so the
        // view gets the server's reply.
        val callback = object : Callback<Resp<RoleMsg>> {
            override fun onFailure(call: Call<Resp<RoleMsg>>?, e: Throwable?) {
                if (null != view) {
                    view.showApiError()
                }
            }

            override fun onResponse(call: Call<Resp<RoleMsg>>?, response: Response<Resp<RoleMsg>>?) {
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // The widgets and strings captured from setActionRole are passed back
                        // unchanged, and type is the value that was sent in the request.
                        view.showMemberRole(image,text,role_name,color,type)
                    } else {
                        if (null != view) {
                            view.showUpdateResult(response.body()!!)
                        }
                    }
                } else {
                    if (null != view) {
                        view.showApiError()
                    }
                }
            }


        }

        // Arguments go out in the order roleId, type, teamId, which differs from the order of
        // setActionRole's own parameters.
        val call = api.photoService.setActionRole(roleId,type,teamId)
        call.enqueue( callback )
    }

    /**
     * Fetches the roles for id through getActionRole and hands their roleVOs list to showRoles.
     */
    override fun loadRoleList(id: Int) {
        val callback = object : Callback<Resp<RoleListData>> {
            override fun onFailure(call: Call<Resp<RoleListData>>?, e: Throwable?) {
                if (null != view) {
                    view.showApiError()
                }
            }

            override fun onResponse(call: Call<Resp<RoleListData>>?, response: Response<Resp<RoleListData>>?) {
                if (null != response && response.isSuccessful && null != response.body()) {
                    // An empty roleVOs is treated like a failure code, so a code 1 reply with zero
                    // roles goes to showUpdateResult rather than showRoles.
                    if (response.body()!!.code == 1 && response.body()!!.data != null && response.body()!!.data!!.roleVOs.isNotEmpty()) {
                        if (null != view) {
                            view.showRoles(response.body()!!.data!!.roleVOs)
                        }
                    } else {
                        if (null != view) {
                            view.showUpdateResult(response.body()!!)
                        }
                    }
                } else {
                    if (null != view) {
                        view.showApiError()
                    }
                }
            }


        }
        val call = api.photoService.getActionRole(id)
        call.enqueue( callback )
    }

    /**
     * Only actionId is sent to getRoleMsg; name and path stay local and become the file name and
     * directory of the download.
     */
    override fun loadRoleMsg(actionId: Int, name: String, path: String) {
        val callback = object : Callback<Resp<String>> {
            override fun onFailure(call: Call<Resp<String>>?, e: Throwable?) {
                if (null != view) {
                    view.showApiError()
                }
            }

            override fun onResponse(call: Call<Resp<String>>?, response: Response<Resp<String>>?) {
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // an empty media url is ignored
                        if (!response.body()!!.data.isNullOrEmpty()) {
                            // name becomes duty and path becomes teamDir, so the file lands at
                            // path/name.
                            downloadMedia(response.body()!!.data!!,name,path)
                        }
                    } else {
                        if (null != view) {
                            view.showUpdateResult(response.body()!!)
                        }
                    }
                } else {
                    if (null != view) {
                        view.showApiError()
                    }
                }
            }


        }
        val call = api.photoService.getRoleMsg(actionId)

        call.enqueue( callback )
    }

    /**
     * Fetches url with a DownloadService and stores the whole body as the file duty inside
     * teamDir, replacing any file already there.
     */
    private fun downloadMedia(url: String, duty: String, teamDir: String) {

        // A new service instance is built for every download, with the token from
        // PreferenceManager.getUserToken passed to createService.
        val downloadService = ServiceGenerator
                .createService(DownloadService::class.java, PreferenceManager.getUserToken(), null)
        val call = downloadService.downloadMedia(url)

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {

                if (response == null) {
                    throw NullPointerException()
                }

                if (response.isSuccessful) {

                    try {
                        val inputStream = response.body()?.byteStream()
                        val pic = File(teamDir,duty)
                        // The old file is deleted first, so repeating the download for the same
                        // role leaves only the newest copy.
                        if (pic.exists()) {
                            pic.delete()
                        }

                        // readBytes pulls the whole body into memory before a single writeBytes
                        // call, and use closes the stream afterwards.
                        inputStream!!.use { pic.writeBytes(it.readBytes()) }

                        // On success the view receives the absolute path of the written file,
                        // which is teamDir/duty resolved to a full path.
                        view.showMessage(pic.absolutePath)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        if (null != view) {
                            view.showApiError()
                        }
                    } finally {
                        // finally closes the body both on success and after an IOException.
                        response.body()?.close()
                    }
                } else {
                    if (null != view) {
                        view.showApiError()
                    }
                }

            }

            // A network failure of the download also ends in showApiError, the same signal the
            // view gets for an HTTP error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (null != view) {
                    view.showApiError()
                }
            }


        })

    }
}
