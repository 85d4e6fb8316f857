/*
 * Builds Retrofit proxies for the app's HTTP service interfaces against one base URL, sharing a
 * single OkHttpClient.Builder and Retrofit.Builder. Every service property and alias function
 * calls a synchronized createService. That method clears the builder's interceptors, adds an auth
 * interceptor holding the token from PreferenceManager.userToken plus a logging interceptor,
 * builds a fresh client and Retrofit, stores that Retrofit in retrofit and returns a new proxy.
 * The auth interceptors add device, token and channel headers to each request, reading the channel
 * from the app's manifest metadata through getChannelName. retrofitInstance and getRetrofit expose
 * whichever Retrofit was built last.
 */
package com.alrevo.run.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.running.ClientConfigFactory
import com.alrevo.run.running.ProgressListener
import com.alrevo.run.util.PreferenceManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object ServiceGenerator {

    private val TAG = "ServiceGenerator"

    /**
     * Holds the Retrofit built by the latest createService call of either overload, so its value
     * depends on which service was created most recently.
     */
    private var retrofit: Retrofit? = null

    /**
     * Shared by the clients built from clientBuilder; its level is never set in this object, so it
     * logs at the library default.
     */
    private val loggingInterceptor = HttpLoggingInterceptor()

    /**
     * One builder reused by every call; createService clears its interceptors before adding new
     * ones, but settings such as timeouts stay on it between calls.
     */
    private val clientBuilder = OkHttpClient.Builder()

    /**
     * The base URL comes from the api.base.url system property when set, and Retrofit expects it
     * to end with a slash; each call replaces only the client on this shared builder.
     */
    private val retrofitBuilder = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", "https://appv2.runapp.example/"))
            .addConverterFactory(GsonConverterFactory.create())

    /**
     * Each of these getters reads the token at access time and builds a new client, Retrofit and
     * proxy, so a proxy a caller keeps goes on sending the token it was made with.
     */
    val chatService
        get() = createService(ChatService::class.java, PreferenceManager.userToken)
    val friendService
        get() = createService(FriendService::class.java, PreferenceManager.userToken)
    val authorizedService
        get() = ServiceGenerator.createService(AuthorizedService::class.java, PreferenceManager.userToken)
    val userService
        get() = ServiceGenerator.createService(UserService::class.java, PreferenceManager.userToken)
    val teamService
        get() = ServiceGenerator.createService(TeamService::class.java, PreferenceManager.userToken)
    val generalService
        get() = ServiceGenerator.createService(GeneralService::class.java, PreferenceManager.userToken)
    val momentService
        get() = ServiceGenerator.createService(MomentService::class.java, PreferenceManager.userToken)

    val runRecordsService
        get() = ServiceGenerator.createService(RunRecordsService::class.java, PreferenceManager.userToken)

    val activitiesService
        get() = ServiceGenerator.createService(ActivitiesService::class.java, PreferenceManager.userToken)

    val clothService
        get() = ServiceGenerator.createService(ClothService::class.java, PreferenceManager.userToken)

    val runToolsService
        get() = ServiceGenerator.createService(RunToolsService::class.java, PreferenceManager.userToken)

    val photoService
        get() = ServiceGenerator.createService(PhotoService::class.java, PreferenceManager.userToken)

    val ioTShoesService
        get() = ServiceGenerator.createService(IoTShoesService::class.java, PreferenceManager.userToken)

    val walkService
        get() = ServiceGenerator.createService(WalkService::class.java, PreferenceManager.userToken)

    val wxPayService
        get() = ServiceGenerator.createService(WXPayService::class.java, PreferenceManager.userToken)

    val nearbyService
        get() = ServiceGenerator.createService(NearbyService::class.java, PreferenceManager.userToken)

    val attentionService
        get() = ServiceGenerator.createService(AttentionService::class.java, PreferenceManager.userToken)

    val addressService
        get() = ServiceGenerator.createService(AddressService::class.java, PreferenceManager.userToken)

    val registrationService
        get() = ServiceGenerator.createService(RegistrationService::class.java, PreferenceManager.userToken)

    val sportsProjectService
        get() = ServiceGenerator.createService(SportsProjectService::class.java, PreferenceManager.userToken)

    val cardService
        get() = ServiceGenerator.createService(CardService::class.java, PreferenceManager.userToken)

    val equipmentService
        get() = ServiceGenerator.createService(EquipmentService::class.java, PreferenceManager.userToken)

    val coverStoryService
        get() = ServiceGenerator.createService(CoverStoryService::class.java, PreferenceManager.userToken)

    /**
     * The forms callers also use: api() itself, the getter-style names and the short names of the
     * services above.
     */
    operator fun invoke() = this
    @JvmName("activitiesServiceOf") fun getActivitiesService() = activitiesService
    @JvmName("attentionServiceOf") fun getAttentionService() = attentionService
    @JvmName("cardServiceOf") fun getCardService() = cardService
    @JvmName("clothServiceOf") fun getClothService() = clothService
    @JvmName("coverStoryServiceOf") fun getCoverStoryService() = coverStoryService
    @JvmName("equipmentServiceOf") fun getEquipmentService() = equipmentService
    @JvmName("friendServiceOf") fun getFriendService() = friendService
    @JvmName("generalServiceOf") fun getGeneralService() = generalService
    @JvmName("momentServiceOf") fun getMomentService() = momentService
    @JvmName("nearbyServiceOf") fun getNearbyService() = nearbyService
    @JvmName("photoServiceOf") fun getPhotoService() = photoService
    @JvmName("runRecordsServiceOf") fun getRunRecordsService() = runRecordsService
    @JvmName("sportsProjectServiceOf") fun getSportsProjectService() = sportsProjectService
    @JvmName("teamServiceOf") fun getTeamService() = teamService
    @JvmName("userServiceOf") fun getUserService() = userService
    fun getWXPayService() = wxPayService
    fun wxPayService() = wxPayService
    fun friendService() = friendService
    fun getCharmService() = userService
    /**
     * Calls createService directly, so EventService gets the same fresh client and current token
     * as the properties.
     */
    fun getEventService() = createService(EventService::class.java, PreferenceManager.userToken)
    /**
     * Returns whichever Retrofit the last createService built, and throws NullPointerException
     * before any service has been created.
     */
    fun getRetrofit() = retrofitInstance
    /**
     * Each alias returns the service on its right-hand side, whatever its own name; team() and
     * teamApi(), for example, return photoService.
     */
    fun getUserApi() = activitiesService
    fun authApi() = activitiesService
    fun authService() = activitiesService
    fun userApi() = userService
    fun userService() = userService
    fun user() = userService
    fun teamService() = teamService
    fun member() = teamService
    fun generalService() = generalService
    fun authorizedService() = authorizedService
    fun messageService() = authorizedService
    fun chatService() = chatService
    fun gag() = chatService
    fun clothService() = clothService
    fun recordService() = runRecordsService
    fun recordApi() = runRecordsService
    fun getRecordApi() = runRecordsService
    fun runApi() = runToolsService
    fun runService() = runToolsService
    fun service() = runToolsService
    fun moment() = momentService
    fun imageService() = momentService
    fun team() = photoService
    fun teamApi() = photoService
    fun iotApi() = ioTShoesService
    fun iotService() = ioTShoesService
    fun iotShoesService() = ioTShoesService
    /**
     * Property aliases behave like the functions: each read builds a new proxy.
     */
    val shoesService get() = ioTShoesService
    val stepService get() = walkService
    val uploadService get() = momentService
    fun chartApi() = coverStoryService
    fun reportService() = createService(ReportService::class.java, PreferenceManager.userToken)

    /**
     * Synchronized because both overloads mutate clientBuilder and retrofit; without the lock, one
     * thread could clear interceptors while another builds, giving a client with another caller's
     * token.
     */
    @Synchronized
    private fun <S> createService(serviceClass: Class<S>, token: String): S {

        Log.d(TAG, "createService: ${serviceClass}")

        // Clearing first keeps interceptors from piling up; without it, each call would add
        // another auth and logging pair, and an earlier token would still be sent.
        clientBuilder.interceptors().clear()
        // Added before logging, so the logged request already carries the headers this interceptor
        // sets.
        clientBuilder.addInterceptor(AuthInterceptorCopy(token))
        clientBuilder.addInterceptor(loggingInterceptor)

        // The 15-second timeouts are set on the shared builder itself, so they stay in effect for
        // later clients built from it by the other overload.
        retrofit = retrofitBuilder.client(
                clientBuilder
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build())
                .build()

        return retrofit?.create(serviceClass) ?: throw NullPointerException()

    }

    /**
     * Retrofit is rebuilt on every call. With a non-null listener it uses a client from
     * ClientConfigFactory that carries the token; with a null listener, one from the shared builder.
     */
    @Synchronized
    fun <T> createService(tClass: Class<T>, token: String, listener: ProgressListener?): T {

        // The shared builder is reset and refilled in both branches, though only the null-listener
        // branch builds its client from it.
        clientBuilder.interceptors().clear()

        clientBuilder.addInterceptor(AuthInterceptor(token))

        clientBuilder.addInterceptor(loggingInterceptor)

        if (listener != null) {


            // This client gets only the AuthInterceptor added here; the logging interceptor and
            // the timeouts on clientBuilder do not apply unless ClientConfigFactory sets them.
            retrofit = retrofitBuilder.client(ClientConfigFactory.createClient(listener).newBuilder()
                    .addInterceptor(AuthInterceptor(token)).build()).build()

        } else {
            // Uses clientBuilder as it stands, including any timeouts that an earlier call to the
            // private overload left on it.
            retrofit = retrofitBuilder.client(clientBuilder.build()).build()
        }

        // Throws if no Retrofit has been built.
        return retrofit?.create(tClass) ?: throw NullPointerException()

    }

    /**
     * Throws NullPointerException until some createService call has built a Retrofit.
     */
    val retrofitInstance: Retrofit
        get() = retrofit ?: throw NullPointerException()

    /**
     * Rewrites each outgoing request with up to three headers: Client-Info when the request has
     * none, Auth-Token when the token is non-empty and the request has none, and Wm-Utm-Source
     * always; the four branches below cover the combinations of the first two.
     */
    private class AuthInterceptor(private val token: String) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val request: Request

            // Avoids repeating the maker: with MANUFACTURER "Acme", a MODEL of "Acme X1" stays
            // "Acme X1", while a MODEL of "X1" becomes "Acme X1".
            val userAgent = if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
                Build.MODEL
            } else {
                Build.MANUFACTURER + " " + Build.MODEL
            }

            // Yields "android/<manufacturer>/<release>/<fixed version string>/<userAgent>"; null
            // here means the caller set Client-Info, and that value is left untouched.
            val system = if (original.header("Client-Info") == null) {
                "android/" + Build.MANUFACTURER + "/" + Build.VERSION.RELEASE + "/" + "2.13.4".toLowerCase() + "/" + userAgent
            } else null

            // Throws NullPointerException from intercept when no channel can be read, including
            // when the application context is null.
            val channelName = getChannelName(BaseApplication.getApp())
                    ?: throw NullPointerException()

            // Auth-Token is added only when the request lacks one, so a caller-set token is kept,
            // and an empty token skips the header entirely.
            if (token.isNotEmpty() && original.header("Auth-Token") == null) {

                request = system?.let {
                    // header replaces any existing value while addHeader appends, so Wm-Utm-Source
                    // is appended even when the request already has one; method(original.method(),
                    // original.body()) keeps the original verb and body.
                    original.newBuilder()
                            .header("Client-Info", system)
                            .addHeader("Auth-Token", token)
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()
                } ?: kotlin.run {

                    original.newBuilder()
                            .addHeader("Auth-Token", token)
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()

                }

            } else {
                // Reached when the token is empty or the request already has Auth-Token; only
                // Client-Info and the channel are set.
                request = system?.let {
                    original.newBuilder()
                            .header("Client-Info", system)
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()
                } ?: kotlin.run {

                    original.newBuilder()
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()

                }
            }

            return chain.proceed(request)
        }
    }

    /**
     * 获取 渠道
     */
    fun getChannelName(context: Context?): String? {
        // Returns null for a null context, an unknown package, absent metadata or a missing
        // channel key.
        if (context == null) {
            return null
        }
        var channelName: String? = null
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(context.packageName,
                        PackageManager.GET_META_DATA)
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // get returns the raw metadata value, which can be a number for numeric
                    // manifest entries; toString turns it into text, so 100 becomes "100".
                    channelName = applicationInfo.metaData.get("UMENG_CHANNEL")?.toString()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Only NameNotFoundException is caught, and channelName then stays null.
            e.printStackTrace()
        }

        return channelName
    }

    /**
     * Applies the same header rules, in the same order, as AuthInterceptor; the private
     * createService uses this class and the public overload uses AuthInterceptor.
     */
    private class AuthInterceptorCopy(private val token: String) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val request: Request

            val userAgent = if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
                Build.MODEL
            } else {
                Build.MANUFACTURER + " " + Build.MODEL
            }

            val system = if (original.header("Client-Info") == null) {
                "android/" + Build.MANUFACTURER + "/" + Build.VERSION.RELEASE + "/" + "2.13.4".toLowerCase() + "/" + userAgent
            } else null

            val channelName = getChannelName(BaseApplication.getApp())
                    ?: throw NullPointerException()

            if (token.isNotEmpty() && original.header("Auth-Token") == null) {

                request = system?.let {
                    original.newBuilder()
                            .header("Client-Info", system)
                            .addHeader("Auth-Token", token)
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()
                } ?: kotlin.run {

                    original.newBuilder()
                            .addHeader("Auth-Token", token)
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()

                }

            } else {
                request = system?.let {
                    original.newBuilder()
                            .header("Client-Info", system)
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()
                } ?: kotlin.run {

                    original.newBuilder()
                            .addHeader("Wm-Utm-Source", channelName)
                            .method(original.method(), original.body())
                            .build()

                }
            }

            return chain.proceed(request)
        }
    }
}
