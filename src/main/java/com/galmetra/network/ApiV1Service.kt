/*
 * Declares the app's Retrofit endpoints, each returning an RxJava Observable that makes the call
 * when subscribed. App-server paths start with "v1/", which CustomInterceptor reads as the API
 * version before adding its common device fields and a sign. Replies come in three shapes:
 * BaseResponseModel<T> with a typed payload, a plain ResponseModel, or a raw ResponseBody that the
 * caller parses itself.
 */
package com.galmetra.network

import com.galmetra.bean.DakaRecord
import com.galmetra.bean.HomeData
import com.galmetra.bean.OSSToken
import com.galmetra.bean.SubmitResponse
import com.galmetra.bean.UserInfo
import com.galmetra.bean.WithdrawRecordWrap
import com.galmetra.bean.ad.AdStrategy
import com.galmetra.network.model.BaseResponseModel
import com.galmetra.network.model.ResponseModel
import com.galmetra.share.WxAuthInfo
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiV1Service {



    /**
     * A POST with no declared body still gets an empty body from Retrofit, so the interceptor
     * turns it into a form that holds only the common fields and the sign.
     */
    @POST("v1/home/home_page")
    fun getHomeData(): Observable<BaseResponseModel<HomeData>>

    @POST("v1/user/user_info")
    fun getUserInfo(): Observable<BaseResponseModel<UserInfo>>

    @POST("v1/cash/clock_list")
    fun getClockList(): Observable<BaseResponseModel<DakaRecord>>

    @FormUrlEncoded
    @POST("v1/game/play_time")
    fun reportPlayTime(@Field("time") time:Long?): Observable<ResponseModel>


    @FormUrlEncoded
    @POST("v1/cash/cash_action")
    fun cashAction(@Field("cash") cash:String): Observable<ResponseModel>

    @FormUrlEncoded
    @POST("v1/sell/sell_record")
    fun getSellRecords(@Field("page") page:Int?): Observable<BaseResponseModel<WithdrawRecordWrap>>




    /**
     * Both video calls send one video_reward_info string to different paths and share the
     * SubmitResponse payload type.
     */
    @FormUrlEncoded
    @POST("v1/task/video_ad")
    fun submitVideoAd(@Field("video_reward_info") videoRewardInfo:String)
            : Observable<BaseResponseModel<SubmitResponse>>


    @FormUrlEncoded
    @POST("v1/task/video_reward")
    fun submitVideoReward(@Field("video_reward_info") videoRewardInfo:String)
            : Observable<BaseResponseModel<SubmitResponse>>


    /**
     * Each land call posts only a land_id and gets back a plain ResponseModel.
     */
    @FormUrlEncoded
    @POST("v1/land/harvest")
    fun harvestLand(@Field("land_id")land_id:String): Observable<ResponseModel>


    @FormUrlEncoded
    @POST("v1/land/trouble")
    fun reportLandTrouble(@Field("land_id") land_id:String): Observable<ResponseModel>



    @FormUrlEncoded
    @POST("v1/land/quicken")
    fun quickenLand(@Field("land_id") land_id:String): Observable<ResponseModel>


    @FormUrlEncoded
    @POST("v1/land/produce")
    fun produceLand(@Field("land_id") land_id:String): Observable<ResponseModel>

    @FormUrlEncoded
    @POST("v1/land/unlock_land")
    fun unlockLand(@Field("land_id") land_id:String): Observable<ResponseModel>


    /**
     * The reply is a raw ResponseBody, so the caller decodes it itself.
     */
    @POST("v1/app_start/start")
    fun startApp(): Observable<ResponseBody>

    @POST("v1/app_start/ad_config")
    fun getAdConfig(): Observable<BaseResponseModel<AdStrategy>>


    /**
     * An absolute URL replaces the Retrofit base URL, so this call and the next go to the WeChat
     * API instead of the app server.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    fun getWxUserInfo(@Query("access_token")access_token:String, @Query("openid")openid:String): Observable<WxAuthInfo>

    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    fun getWxAccessToken(@Query("grant_type")grant_type:String,@Query("appid")appid:String,
                         @Query("secret")secret:String,@Query("code")code:String): Observable<WxAuthInfo>


    /**
     * Only sex is nullable and is dropped from the form when null; every other field must be a
     * non-null string.
     */
    @FormUrlEncoded
    @POST("v1/connect/wechat_login")
    fun wechatLogin(@Field("action") action:String,@Field("platform") platform:String,
                    @Field("nickname") nickname:String,
                    @Field("avatar") avatar:String,
                    @Field("sex") sex:Int?,
                    @Field("openid") openid:String,@Field("unionid") unionid:String,
                    @Field("country") country:String,
                    @Field("province") province:String,
                    @Field("city") city:String,
                    @Field("mac") mac:String
                    ): Observable<ResponseBody>

    @POST("v1/land/warehouse")
    fun getWarehouse(): Observable<ResponseBody>

    @POST("v1/task/daily_task_list")
    fun getDailyTaskList(): Observable<ResponseBody>

    @POST("v1/task/lucky_task_list")
    fun getLuckyTaskList(): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("v1/task/daily_task_reward")
    fun claimDailyTaskReward(@Field("task_id") taskId: String): Observable<ResponseBody>

    @POST("v1/home/home_sell")
    fun getHomeSell(): Observable<ResponseBody>

    @POST("v1/sell/sell_store")
    fun getSellStore(): Observable<ResponseBody>



    @FormUrlEncoded
    @POST("v1/count/count")
    fun countEvent(@Field("type") type: String): Observable<ResponseBody>




    /**
     * As the only GET aimed at the app server, this call has its common fields and sign put into
     * the query string rather than a form body.
     */
    @GET("v1/oss/getToken")
    fun getOssToken(): Observable<BaseResponseModel<OSSToken>>



}
