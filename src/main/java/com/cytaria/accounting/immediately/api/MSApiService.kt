package com.cytaria.accounting.immediately.api

import com.cytaria.accounting.immediately.bean.DateBean
import com.cytaria.accounting.immediately.bean.HomeBillBean
import com.cytaria.accounting.immediately.bean.JDAgreementEntry
import com.cytaria.accounting.immediately.bean.JDAllLocalBillCommitBean
import com.cytaria.accounting.immediately.bean.JDBillChartBean
import com.cytaria.accounting.immediately.bean.JDBillTimeBean
import com.cytaria.accounting.immediately.bean.JDBudgetBean
import com.cytaria.accounting.immediately.bean.JDCancelPasswordBean
import com.cytaria.accounting.immediately.bean.JDChangeNameBean
import com.cytaria.accounting.immediately.bean.JDCreateBudgetBean
import com.cytaria.accounting.immediately.bean.JDFeedbackBean
import com.cytaria.accounting.immediately.bean.JDMobileOneClickAuthRequest
import com.cytaria.accounting.immediately.bean.JDQuerySecurityBean
import com.cytaria.accounting.immediately.bean.JDSearchBillBean
import com.cytaria.accounting.immediately.bean.JDSetPasswordBean
import com.cytaria.accounting.immediately.bean.JDSettingSecureBean
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.bean.JDUpdateBean
import com.cytaria.accounting.immediately.bean.JDUpdateRequest
import com.cytaria.accounting.immediately.bean.JDUserBean
import com.cytaria.accounting.immediately.bean.JDWxAuthBindMobileRequest
import com.cytaria.accounting.immediately.bean.JDYearBill

import retrofit2.http.Query
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.FieldMap
import retrofit2.http.DELETE
import retrofit2.http.PUT
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Field

/**
 * 记账通用接口
 *
 * Retrofit refuses wildcard parameter types, which Kotlin writes for Map<String, Any>.
 */
@JvmSuppressWildcards
interface MSApiService {

    /**
     * 获取短信验证码
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun getSMS(@FieldMap params: Map<String, Any>): MSApiResult<Any>

    /**
     * 注销登录
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/writeOff.json")
    suspend fun postLogoutAccount(@Field("token") token: String): MSApiResult<Any>

    /**
     * 游客获取用户
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun getToken(@HeaderMap headers: Map<String, Any>): MSApiResult<JDUserBean>

    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun login(@FieldMap params: Map<String, Any>): MSApiResult<JDUserBean>

    /**
     * 移动认证接口
     */
    @POST("ntyyap/agmbrv/userAuth/mobileOneClickAuth.json")
    suspend fun mobileOneClickAuth(
        @HeaderMap headers: Map<String, Any>,
        @Body request: JDMobileOneClickAuthRequest
    ): MSApiResult<JDUserBean>

    /**
     * 微信认证绑定手机号码
     */
    @POST("ntyyap/agmbrv/userAuth/wxAuthBindMobile.json")
    suspend fun wxAuthBindMobile(
        @HeaderMap headers: Map<String, Any>,
        @Body request: JDWxAuthBindMobileRequest
    ): MSApiResult<JDUserBean>

    /**
     * 微信认证
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/userAuth/wxAuth.json")
    suspend fun wxAuth(
        @HeaderMap headers: Map<String, Any>,
        @FieldMap params: Map<String, Any>
    ): MSApiResult<JDUserBean>

    /**
     * 账号登出
     */
    @POST("ntyyap/agmbrv/user/outAccount.json")
    suspend fun outAccount(@HeaderMap headers: Map<String, Any>): MSApiResult<JDUserBean>

    /**
     * 新增一笔或多笔账单
     */
    @POST("ntyyap/agmbrv/user/accountBooks/batchCreate.json")
    suspend fun postAllLocalBill(@Body bean: JDAllLocalBillCommitBean): MSApiResult<Any>

    /**
     * 获取日账目列表
     */
    @GET("ntyyap/agmbrv/user/accountBooks/page.json")
    suspend fun getBillDetails(@QueryMap params: Map<String, Any>): MSApiResult<List<JDSingleBillBean>>

    /**
     * 编辑账单
     */
    @PUT("ntyyap/agmbrv/user/accountBooks.json")
    suspend fun putBillDetails(@Body bean: JDSingleBillBean): MSApiResult<HomeBillBean>

    /**
     * 新增账单
     */
    @POST("ntyyap/agmbrv/user/accountBooks.json")
    suspend fun saveSingleBill(@Body bean: JDSingleBillBean): MSApiResult<Any>

    /**
     * 查询月账单表
     */
    @GET("ntyyap/agmbrv/user/accountBooks/monthlyList.json")
    suspend fun getMonthBill(@Query("month") month: String): MSApiResult<HomeBillBean>


    /**
     * 删除账单
     */
    @DELETE("ntyyap/agmbrv/user/accountBooks/{id}.json")
    suspend fun deleteBill(@Path("id") id: Long): MSApiResult<Any>


    /**
     * 删除某日所有账单
     */
    @DELETE("ntyyap/agmbrv/user/accountBooks/delDailyBill/{dailyBillId}.json")
    suspend fun deleteDayBill(@Path("dailyBillId") id: Long): MSApiResult<Any>


    /**
     * 获取年账单
     */
    @GET("ntyyap/agmbrv/user/accountBooks/yearBillList/{year}.json")
    suspend fun getYearBill(@Path("year") year: Int): MSApiResult<JDYearBill>


    /**
     * 按年查询可选时间范围
     */
    @GET("ntyyap/agmbrv/user/accountBooks/queryDateList.json")
    suspend fun getBillTime(@QueryMap params: Map<String, Any>): MSApiResult<JDBillTimeBean>


    /**
     * 按日期范围查询账单历史表（每日合计 + 所有账单集合）
     */
    @GET("ntyyap/agmbrv/user/accountBooks/statistics.json")
    suspend fun getBillChart(@QueryMap params: Map<String, Any>): MSApiResult<JDBillChartBean>


    /**
     * 单项获取预算
     */
    @GET("ntyyap/agmbrv/user/budget.json")
    suspend fun getMonthBudget(@Query("yearMonthPeriod") dateTime: String): MSApiResult<List<JDBudgetBean>>

    /**
     * 新增预算
     */
    @POST("ntyyap/agmbrv/user/budget.json")
    suspend fun postCreateBudget(@Body bean: JDCreateBudgetBean): MSApiResult<Any>

    /**
     * 更新预算
     */
    @PUT("ntyyap/agmbrv/user/budget.json")
    suspend fun putBudget(@Body bean: JDCreateBudgetBean): MSApiResult<Any>


    /**
     * 删除预算
     */
    @DELETE("ntyyap/agmbrv/user/budget/{id}.json")
    suspend fun deleteBudget(@Path("id") id: Long): MSApiResult<Any>


    /**
     * 获取协议
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): MSApiResult<List<JDAgreementEntry>>


    /**
     * 意见反馈
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body bean: JDFeedbackBean): MSApiResult<String>

    /**
     * 版本更新
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body bean: JDUpdateRequest): MSApiResult<JDUpdateBean>


    /**
     * 设置手机号
     */
    @POST("ntyyap/agmbrv/user/secureSetting/settingSecureMobile.json")
    suspend fun setPhone(@Body bean: JDSettingSecureBean): MSApiResult<Any>

    /**
     * 修改昵称
     */
    @PUT("ntyyap/agmbrv/user/secureSetting/updateUserNickname.json")
    suspend fun putChangeName(@Body bean: JDChangeNameBean): MSApiResult<Any>

    /**
     * 查询安全设置
     */
    @GET("ntyyap/agmbrv/user/secureSetting/queryUserSecureSetting.json")
    suspend fun getQuerySecurity(): MSApiResult<JDQuerySecurityBean>


    /**
     * 设置隐私密码
     */
    @POST("ntyyap/agmbrv/user/secureSetting/settingPrivacyPassword.json")
    suspend fun setPassword(@Body bean: JDSetPasswordBean): MSApiResult<Any>

    /**
     * 取消密码
     */
    @PUT("ntyyap/agmbrv/user/secureSetting/cancelPrivacyPassword.json")
    suspend fun cancelPassword(@Body bean: JDCancelPasswordBean): MSApiResult<Any>

    /**
     * app密码重置
     */
    @PUT("ntyyap/agmbrv/user/secureSetting/resetPrivacyPassword.json")
    suspend fun resetPrivacyPassword(): MSApiResult<Any>


    /**
     * 搜索账单
     */
    @GET("ntyyap/agmbrv/user/accountBooks/pageSearchList.json")
    suspend fun getSearchBill(@QueryMap params: Map<String, Any>): MSApiResult<List<JDSearchBillBean>>


    /**
     * 导出列表
     */
    @GET("ntyyap/agmbrv/user/accountBooks/exportDataList.json")
    suspend fun exportDataList(@QueryMap params: Map<String, Any>): MSApiResult<DateBean>
}
