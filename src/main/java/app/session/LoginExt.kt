/*
 * Handles login state: a user counts as logged in only when UserSession holds a userBean with
 * loginStatus 1, and the token is kept in SPUtils under "token". logout clears both and then calls
 * refreshUserBean, so that refresh is sent without a token. View, colour and toast helpers sit
 * alongside.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.app.MSApplication
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.ui.login.LoginPhoneMSActivity
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.ThreadUtils
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 解析主题属性并返回其资源ID
 * @param attrResId 主题属性ID
 * @param theme 主题对象
 * @return 资源ID
 */
fun TypedValue.resolveThemeAttrResourceId(
    @AttrRes attrResId: Int,
    theme: Resources.Theme
): Int {
    // With resolveRefs true, references are followed to the final resource, whose id is then read
    // back from this TypedValue.
    theme.resolveAttribute(attrResId, this, true)
    return resourceId
}

/**
 * 获取View的颜色值
 */
fun View.getViewColor(@ColorRes resId: Int): Int {
    return context.getContextColor(resId)
}

/**
 * 上下文颜色获取扩展函数
 */
fun Context.getContextColor(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

/**
 * 检查登录状态扩展函数，未登录时跳转登录页
 */
fun FragmentActivity.checkLogin(
    fromTag: Int = 0,
    callback: (() -> Unit)? = null
): Boolean {
    // Runs the callback only when already logged in; otherwise opens the login screen with fromTag
    // and skips the callback.
    return if (isLoggedIn()) {
        callback?.invoke()
        true
    } else {
        navigateToLogin(this, fromTag)
        false
    }
}

/**
 * 登出处理
 */
fun logout(activity: Activity?) {
    SPUtils.getInstance().put("token", "")
    JDMmkvUtil.set("phone", "")
    UserSession.getInstance().userBean = null
    EventBus.getDefault().post(JDFromLoginMsg(-1))
    JDSharedPreUtils.getInstance().clearAllData()
    showToast("登录失效，请重新登录")
    refreshUserBean()
    activity?.finish()
}

fun navigateToLogin(context: FragmentActivity, fromTag: Int) {
    startLoginActivity(context, fromTag)
}

@Suppress("UNCHECKED_CAST")
fun <T : View> T.setClickListener(block: (T) -> Unit) {
    // The listener hands back a plain View; the cast restores the receiver's own type for block.
    setOnClickListener { block(it as T) }
}

fun startLoginActivity(context: FragmentActivity, tag: Int) {
    context.startActivity<LoginPhoneMSActivity>("fromTag" to tag)
}

// 登录状态检查
fun isLoggedIn(): Boolean = checkLoginStatus()

// 判断接口返回是否表示需要重新登录
fun isLoginExpired(code: Int, msg: String): Boolean {
    // True only for code 501 together with the exact message 请先登录.
    return code == 501 && msg.isNotEmpty() && msg == "请先登录"
}

// 用本地token请求用户信息并更新缓存
fun refreshUserBean() {
    val params = mutableMapOf<String, String>()
    var localToken = SPUtils.getInstance().getString("token","")
    // With no saved token the request goes out without a token field.
    if (localToken.isNotEmpty()) {
        params["token"] = localToken
    }
    // The network call runs off the main thread, in a new scope not tied to any lifecycle.
    CoroutineScope(Dispatchers.IO).launch {
            try {
                val retrofitClientMS = MSRetrofitClientMS(NEW_URL)
                val serviceMS = retrofitClientMS.service
                val result = serviceMS.getToken(params)
                // Only a 200 with data updates the token and userBean; other codes leave both
                // unchanged.
                if (result.code == 200 && result.data != null) {
                    SPUtils.getInstance().put("token",result.data!!.token)
                    UserSession.getInstance().userBean = result.data
                }
            } catch (e: Exception) {
                // showToast posts to the UI thread, so it can be called from this IO coroutine.
                showToast(e.toString())
            }
        }
}

// 在主线程显示Toast
fun showToast(str: String) = ThreadUtils.runOnUiThread {
    Toast.makeText(MSApplication.CONTEXT, str, Toast.LENGTH_LONG).show()
}

// 手机号验证
fun isValidPhone(mobiles: String?): Boolean = try {
    // Eleven digits, starting with 1 and then 3–9: 13812345678 matches, 12812345678 does not.
    val p = Pattern.compile("^1[3-9]\\d{9}$")
    p.matcher(mobiles).matches()
} catch (e: Exception) {
    false
}

fun checkLoginStatus(): Boolean {
    val userState = UserSession.getInstance().userBean
    return if (userState != null) {
        userState.loginStatus == 1
    } else {
        false
    }
}
