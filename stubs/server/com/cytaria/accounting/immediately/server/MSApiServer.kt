// Stands in for the app's server (the API behind MSApiService): JDK HttpsServer + Gson, state in memory.
package com.cytaria.accounting.immediately.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Serves every path of MSApiService under [PREFIX], over TLS as the app's https base URL asks. The
 * app reaches it through a proxy (the JVM's https.proxyHost / https.proxyPort), which tunnels each
 * CONNECT to the TLS port; requests are served by the URI's path and query. Answers are
 * `{"code","message","data"}`; the caller is known by the `token` header (writeOff: form field).
 */
object MSApiServer {

    private const val PREFIX = "/ntyyap/agmbrv/"
    private const val API_HOST = "app-api.accounting.example"
    private const val HOST = "https://$API_HOST"
    private val PROTOCOLS = linkedMapOf(1 to "隐私政策", 2 to "用户协议", 7 to "第三方SDK列表", 8 to "个人信息收集清单")

    class User(val id: Long, var token: String?, var phoneNumber: String?) {
        var nickname: String? = null
        var secureMobile = ""
        var privacyPassword = ""
        val bills = mutableListOf<Bill>()
        val budgets = mutableListOf<Budget>()
        val loginStatus get() = if (phoneNumber != null) 1 else 0
    }

    class Bill(val id: Long, var billDate: LocalDate, var billName: String, var billType: Int,
               var billAmount: BigDecimal, var remarks: String?) {
        val billTypeName get() = if (billType == 1) "收入" else "支出"
    }

    class Budget(val id: Long, val billName: String?, var budgetAmount: BigDecimal, val yearMonthPeriod: String)

    private class Fail(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var proxy: ServerSocket? = null
    private var seq = 1000L
    private val users = mutableListOf<User>()
    private val dayIds = HashMap<Pair<Long, LocalDate>, Long>()
    private val smsCodes = HashMap<String, String>()
    private val feedbackList = mutableListOf<Map<String, Any?>>()
    private var version = mapOf<String, Any>()

    init {
        publishVersion("1.0.0")
    }

    /**
     * Starts the TLS server and its proxy on free ports of 127.0.0.1 (once) and returns the proxy's
     * port. The server's certificate, for [API_HOST], is made with the JDK's keytool and is the one
     * this JVM trusts.
     */
    @Synchronized
    fun start(): Int {
        proxy?.let { return it.localPort }
        val password = "stand-in"
        val keys = File(System.getProperty("java.io.tmpdir"), "msapi-${ProcessHandle.current().pid()}.p12")
        if (!keys.exists()) {
            keys.deleteOnExit()
            ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "api",
                "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=$API_HOST", "-ext", "SAN=dns:$API_HOST",
                "-keystore", keys.path, "-storetype", "PKCS12", "-storepass", password)
                .inheritIO().start().waitFor()
        }
        System.setProperty("javax.net.ssl.trustStore", keys.path)
        System.setProperty("javax.net.ssl.trustStorePassword", password)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val store = KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, password.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(store, password.toCharArray()) }.keyManagers
        val s = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        val p = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            while (true) p.accept().let { client -> thread(isDaemon = true) { tunnel(client, s.address.port) } }
        }
        proxy = p
        println("[MSApiServer] TLS on 127.0.0.1:${s.address.port}, proxy on 127.0.0.1:${p.localPort}")
        return p.localPort
    }

    /** Answers the proxy request (a CONNECT) and then passes the bytes both ways to the TLS port. */
    private fun tunnel(client: Socket, port: Int) {
        client.use {
            val input = client.getInputStream()
            val head = StringBuilder()
            while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            Socket("127.0.0.1", port).use { upstream ->
                thread(isDaemon = true) {
                    runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) }
                    client.close()
                }
                runCatching { input.copyTo(upstream.getOutputStream()) }
            }
        }
    }

    /** Forgets every user, code, feedback and the published version. */
    @Synchronized
    fun reset() {
        users.clear(); dayIds.clear(); smsCodes.clear(); feedbackList.clear()
        publishVersion("1.0.0")
    }

    /** The last code sent to [phone] and not used yet. */
    @Synchronized
    fun smsCode(phone: String): String? = smsCodes[phone]

    @Synchronized
    fun userByPhone(phone: String): User? = users.find { it.phoneNumber == phone }

    @Synchronized
    fun userByToken(token: String): User? = users.find { it.token == token }

    val feedbacks: List<Map<String, Any?>> @Synchronized get() = feedbackList.toList()

    /** The version `configInfo/list.json` answers. */
    @Synchronized
    fun publishVersion(versionId: String, versionBody: String = "", mustUpdate: Boolean = false) {
        version = mapOf("versionId" to versionId, "versionBody" to versionBody,
            "downloadUrl" to "$HOST${PREFIX}download/app-$versionId.apk", "mustUpdate" to mustUpdate)
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        val path = uri.path ?: ""
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val isJson = contentType.contains("json") || body.trimStart().startsWith("{")
        val q = params(uri.rawQuery) + if (isJson) emptyMap() else params(body)
        val token = ex.requestHeaders["token"]?.firstOrNull { it.isNotEmpty() } ?: ""
        if (!path.startsWith(PREFIX)) return send(ex, 404, result(404, "Not Found", null))
        val p = path.removePrefix(PREFIX)
        if (ex.requestMethod == "GET" && p.startsWith("protocol/page/")) {
            val title = PROTOCOLS[p.removePrefix("protocol/page/").removeSuffix(".html").toIntOrNull()] ?: "Not Found"
            return send(ex, 200, "<html><body><h1>$title</h1></body></html>", "text/html")
        }
        val answer = try {
            val json = if (isJson && body.isNotBlank()) JsonParser.parseString(body).asJsonObject else JsonObject()
            result(200, "success", route(ex.requestMethod, p, q, json, token))
        } catch (e: Fail) {
            result(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            result(400, "参数错误", null)
        }
        println("[MSApiServer] ${ex.requestMethod} $p -> ${answer.take(200)}")
        send(ex, 200, answer)
    }

    private fun route(m: String, p: String, q: Map<String, String>, j: JsonObject, token: String): Any? {
        when ("$m $p") {
            "POST user/sendAuthSms.json" -> return sendSms(q["phoneNumber"] ?: "")
            "POST user/phoneLoginAccount.json" -> return userJson(phoneLogin(q["phoneNumber"], q["code"]))
            "POST userAuth/wxAuthBindMobile.json" -> {
                if (j.str("wxLoginUuid").isNullOrEmpty()) throw Fail(400, "微信授权已失效")
                return userJson(phoneLogin(j.str("phoneNumber"), j.str("code")))
            }
            "POST user/touristsRegisterOrGetInfo.json" ->
                return userJson(if (token.isEmpty()) newTourist() else caller(token))
            "POST user/writeOff.json" -> {
                val u = caller(q["token"] ?: token)
                users.remove(u)
                dayIds.keys.removeIf { it.first == u.id }
                return null
            }
            "POST protocol/config/getConfig.json" -> return PROTOCOLS.keys.map {
                mapOf("protocolType" to it, "protocolUrl" to "$HOST${PREFIX}protocol/page/$it.html")
            }
            "POST configInfo/list.json" -> return if (j.str("configKey") == "version_message_info") {
                mapOf("status" to 1, "configValue" to gson.toJson(version))
            } else mapOf("status" to 0)
            "POST feedback/add.json" -> {
                @Suppress("UNCHECKED_CAST")
                val fb = gson.fromJson(j, Map::class.java) as Map<String, Any?>
                feedbackList.add(fb + ("userId" to users.find { it.token == token }?.id))
                return "感谢您的反馈，我们会尽快处理！"
            }
        }
        val u = caller(token)
        return when {
            m == "POST" && p == "user/outAccount.json" -> {
                u.token = null
                userJson(newTourist())
            }
            m == "POST" && p == "user/accountBooks.json" -> {
                u.bills.add(readBill(nextId(), j)); null
            }
            m == "PUT" && p == "user/accountBooks.json" -> {
                val old = u.bills.find { it.id == j.get("id").asLong } ?: throw Fail(404, "账单不存在")
                val b = readBill(old.id, j)
                old.billDate = b.billDate; old.billName = b.billName; old.billType = b.billType
                old.billAmount = b.billAmount; old.remarks = b.remarks
                monthBill(u, YearMonth.from(old.billDate))
            }
            m == "POST" && p == "user/accountBooks/batchCreate.json" -> {
                j.getAsJsonArray("userAccountBooks")?.forEach { u.bills.add(readBill(nextId(), it.asJsonObject)) }
                null
            }
            m == "DELETE" && p.startsWith("user/accountBooks/delDailyBill/") -> {
                val dayId = p.substringAfterLast('/').removeSuffix(".json").toLong()
                val day = dayIds.entries.find { it.value == dayId && it.key.first == u.id }?.key?.second
                    ?: throw Fail(404, "账单不存在")
                u.bills.removeIf { it.billDate == day }; null
            }
            m == "DELETE" && p.startsWith("user/accountBooks/") -> {
                val id = p.substringAfterLast('/').removeSuffix(".json").toLong()
                if (!u.bills.removeIf { it.id == id }) throw Fail(404, "账单不存在")
                null
            }
            p == "user/accountBooks/monthlyList.json" -> monthBill(u, YearMonth.parse(q["month"]))
            p.startsWith("user/accountBooks/yearBillList/") -> yearBill(u, p.substringAfterLast('/').removeSuffix(".json").toInt())
            p == "user/accountBooks/queryDateList.json" -> dateLists(u, q["billName"])
            p == "user/accountBooks/statistics.json" -> statistics(u, q)
            p == "user/accountBooks/page.json" -> billPage(u, q)
            p == "user/accountBooks/pageSearchList.json" -> search(u, q)
            p == "user/accountBooks/exportDataList.json" -> {
                val from = LocalDate.parse(q["startDate"]); val to = LocalDate.parse(q["endDate"])
                u.bills.filter { it.billDate in from..to }.sortedWith(compareBy({ it.billDate }, { it.id })).map {
                    mapOf("billDate" to it.billDate.toString(), "billTypeName" to it.billTypeName,
                        "billName" to it.billName, "billAmount" to amt(it.billAmount), "remarks" to (it.remarks ?: ""))
                }
            }
            m == "GET" && p == "user/budget.json" -> {
                val period = q["yearMonthPeriod"] ?: ""
                u.budgets.filter { it.yearMonthPeriod == period }.sortedBy { it.billName != null }.map { budgetJson(u, it) }
            }
            m == "POST" && p == "user/budget.json" -> {
                val name = j.str("billName")?.ifBlank { null }
                val period = YearMonth.parse(j.str("yearMonthPeriod")).toString()
                val amount = j.get("budgetAmount").asBigDecimal
                val same = u.budgets.find { it.yearMonthPeriod == period && it.billName == name }
                if (same != null) same.budgetAmount = amount else u.budgets.add(Budget(nextId(), name, amount, period))
                null
            }
            m == "PUT" && p == "user/budget.json" -> {
                val b = u.budgets.find { it.id == j.get("id").asLong } ?: throw Fail(404, "预算不存在")
                b.budgetAmount = j.get("budgetAmount").asBigDecimal; null
            }
            m == "DELETE" && p.startsWith("user/budget/") -> {
                val id = p.substringAfterLast('/').removeSuffix(".json").toLong()
                val b = u.budgets.find { it.id == id } ?: throw Fail(404, "预算不存在")
                u.budgets.removeIf { it == b || (b.billName == null && it.yearMonthPeriod == b.yearMonthPeriod) }
                null
            }
            p == "user/secureSetting/settingSecureMobile.json" -> { u.secureMobile = j.str("secureMobile") ?: ""; null }
            p == "user/secureSetting/updateUserNickname.json" -> { u.nickname = j.str("nickname"); null }
            p == "user/secureSetting/queryUserSecureSetting.json" ->
                mapOf("secureMobile" to u.secureMobile, "privacyPassword" to u.privacyPassword)
            p == "user/secureSetting/settingPrivacyPassword.json" -> {
                u.privacyPassword = j.str("privacyPassword") ?: ""; null
            }
            p == "user/secureSetting/cancelPrivacyPassword.json" -> {
                if (j.str("privacyPassword") != u.privacyPassword) throw Fail(400, "密码错误")
                u.privacyPassword = ""; null
            }
            p == "user/secureSetting/resetPrivacyPassword.json" -> { u.privacyPassword = ""; null }
            else -> throw Fail(404, "Not Found")
        }
    }

    // ---- users and codes

    private fun sendSms(phone: String): Any? {
        if (!Regex("1\\d{10}").matches(phone)) throw Fail(400, "手机号码格式不正确")
        val code = "%04d".format(Random.nextInt(10000))
        smsCodes[phone] = code
        println("[MSApiServer] SMS code for $phone: $code")
        return null
    }

    /** Checks and uses up the code, then answers the phone's account (made on its first login) with a new token. */
    private fun phoneLogin(phone: String?, code: String?): User {
        if (phone.isNullOrEmpty() || code.isNullOrEmpty() || smsCodes[phone] != code) throw Fail(400, "验证码错误")
        smsCodes.remove(phone)
        val u = users.find { it.phoneNumber == phone } ?: User(nextId(), null, phone).also { users.add(it) }
        u.token = newToken()
        return u
    }

    private fun newTourist() = User(nextId(), newToken(), null).also { users.add(it) }

    private fun caller(token: String) = users.find { token.isNotEmpty() && it.token == token } ?: throw Fail(501, "请先登录")

    private fun userJson(u: User) = mapOf("id" to u.id, "token" to u.token, "loginStatus" to u.loginStatus,
        "nickname" to u.nickname, "headPicture" to "", "phoneNumber" to u.phoneNumber)

    // ---- bills

    private fun readBill(id: Long, j: JsonObject): Bill {
        val type = j.get("billType").asInt
        if (type != 1 && type != 2) throw Fail(400, "账单类型错误")
        return Bill(id, LocalDate.parse(j.str("billDate")), j.str("billName") ?: "", type,
            j.get("billAmount").asBigDecimal, j.str("remarks") ?: "")
    }

    private fun dayId(u: User, d: LocalDate) = dayIds.getOrPut(u.id to d) { nextId() }

    private fun sum(bills: List<Bill>, type: Int) = bills.filter { it.billType == type }.fold(BigDecimal.ZERO) { a, b -> a + b.billAmount }

    private fun monthBill(u: User, month: YearMonth): Map<String, Any?> {
        val bills = u.bills.filter { YearMonth.from(it.billDate) == month }
        val months = u.bills.map { YearMonth.from(it.billDate) }
        val days = bills.groupBy { it.billDate }.toSortedMap(reverseOrder()).map { (d, list) ->
            val dayId = dayId(u, d)
            mapOf("id" to dayId, "billDate" to d.format(DateTimeFormatter.ofPattern("MM月dd日")),
                "weekFlag" to "星期" + "一二三四五六日"[d.dayOfWeek.value - 1],
                "incomeAmount" to amt(sum(list, 1)), "expenditureAmount" to amt(sum(list, 2)),
                "userAccountBooks" to list.map { bookJson(it) + ("dailyBillId" to dayId) })
        }
        return mapOf("totalIncomeAmount" to amt(sum(bills, 1)), "totalExpenditureAmount" to amt(sum(bills, 2)),
            "lastMonth" to (months.filter { it < month }.maxOrNull()?.toString() ?: ""),
            "nextMonth" to (months.filter { it > month }.minOrNull()?.toString() ?: ""),
            "dailyBillDetailList" to days)
    }

    private fun bookJson(b: Bill) = mapOf("id" to b.id, "billAmount" to amt(b.billAmount), "billTypeName" to b.billTypeName,
        "billName" to b.billName, "billDate" to b.billDate.toString(), "remarks" to b.remarks, "billType" to b.billType)

    private fun yearBill(u: User, year: Int): Map<String, Any?> {
        val bills = u.bills.filter { it.billDate.year == year }
        fun balance(ym: YearMonth) = u.bills.filter { YearMonth.from(it.billDate) == ym }.let { sum(it, 1) - sum(it, 2) }
        val months = bills.map { YearMonth.from(it.billDate) }.distinct().sortedDescending().map { ym ->
            val list = bills.filter { YearMonth.from(it.billDate) == ym }
            mapOf("month" to "${ym.monthValue}月", "incomeAmount" to amt(sum(list, 1)), "expenditureAmount" to amt(sum(list, 2)),
                "balance" to amt(balance(ym)), "lastMonthBalance" to amt(balance(ym.minusMonths(1))))
        }
        return mapOf("totalIncomeAmount" to amt(sum(bills, 1)), "totalExpenditureAmount" to amt(sum(bills, 2)),
            "totalBalance" to amt(sum(bills, 1) - sum(bills, 2)), "yearBillList" to months)
    }

    /** Weeks and months of this year up to now, years from the first bill's year (of [billName] when given) to now. */
    private fun dateLists(u: User, billName: String?): Map<String, Any?> {
        val now = Calendar.getInstance()
        val year = now[Calendar.YEAR]
        val firstYear = u.bills.filter { billName.isNullOrEmpty() || it.billName == billName }
            .minOfOrNull { it.billDate.year }?.coerceAtMost(year) ?: year
        fun info(index: Int, name: String) = mapOf("index" to index, "indexName" to name)
        val week = now[Calendar.WEEK_OF_YEAR]
        return mapOf(
            "weekList" to (1..week).map { info(it, if (it == week) "本周" else "第${it}周") },
            "monthList" to (1..now[Calendar.MONTH] + 1).map { info(it, if (it == now[Calendar.MONTH] + 1) "本月" else "${it}月") },
            "yearList" to (firstYear..year).map { info(it, if (it == year) "今年" else "${it}年") })
    }

    /** The Monday of [week] of [year] as BillChartDetailsMSActivity.weekToDate works it out. */
    private fun weekMonday(year: Int, week: Int): LocalDate {
        val c = Calendar.getInstance()
        c[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        c[Calendar.YEAR] = year
        c[Calendar.WEEK_OF_YEAR] = week
        return LocalDate.parse(SimpleDateFormat("yyyy-MM-dd").format(c.time))
    }

    private fun statistics(u: User, q: Map<String, String>): Map<String, Any?> {
        val year = q.getValue("year").toInt()
        val type = q["billType"]?.toIntOrNull() ?: 2
        val name = q["billName"]?.ifEmpty { null }
        // one point per (index, first day, last day)
        val points: List<Triple<Int, LocalDate, LocalDate>> = when (q["statisticsMode"]?.toInt()) {
            1 -> weekMonday(year, q.getValue("week").toInt()).let { mon ->
                (0L..6L).map { mon.plusDays(it) }.map { Triple(it.dayOfMonth, it, it) }
            }
            2 -> YearMonth.of(year, q.getValue("monthly").toInt()).let { ym ->
                (1..ym.lengthOfMonth()).map { Triple(it, ym.atDay(it), ym.atDay(it)) }
            }
            else -> (1..12).map { YearMonth.of(year, it).let { ym -> Triple(it, ym.atDay(1), ym.atEndOfMonth()) } }
        }
        val bills = u.bills.filter {
            it.billType == type && (name == null || it.billName == name) && it.billDate in points.first().second..points.last().third
        }
        val total = sum(bills, type)
        val data = points.map { (index, from, to) ->
            mapOf("index" to index, "statisticsAmount" to amt(sum(bills.filter { it.billDate in from..to }, type)),
                "indexStartDate" to from.toString(), "indexEndDate" to to.toString())
        }
        val ranking = bills.groupBy { it.billName }.map { (n, list) -> n to sum(list, type) }.sortedByDescending { it.second }.map {
            mapOf("billName" to it.first, "amount" to amt(it.second), "billType" to type, "proportion" to
                amt(if (total.signum() == 0) BigDecimal.ZERO else it.second.multiply(BigDecimal(100)).divide(total, 2, RoundingMode.HALF_UP)))
        }
        return mapOf("totalAmount" to amt(total), "averageAmount" to amt(total.divide(BigDecimal(points.size), 2, RoundingMode.HALF_UP)),
            "statisticsDataList" to data, "typeStatisticsList" to ranking)
    }

    private fun billPage(u: User, q: Map<String, String>): List<Map<String, Any?>> {
        val type = q["billType"]?.toIntOrNull()
        val name = q["billName"]?.ifEmpty { null }
        val from = q["startDate"]?.ifEmpty { null }?.let { LocalDate.parse(it) } ?: LocalDate.MIN
        val to = q["endDate"]?.ifEmpty { null }?.let { LocalDate.parse(it) } ?: LocalDate.MAX
        val order: Comparator<Bill> = if (q["sortField"] == "bill_amount") compareByDescending { it.billAmount } else compareByDescending { it.billDate }
        val list = u.bills.filter { (type == null || it.billType == type) && (name == null || it.billName == name) && it.billDate in from..to }
            .sortedWith(order.thenByDescending { it.id })
        return page(list, q, 20).map {
            bookJson(it) + ("billDate" to it.billDate.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")))
        }
    }

    /** Matching bills (name or remarks contain likeName), one group per day, newest day first; pages count groups. */
    private fun search(u: User, q: Map<String, String>): List<Map<String, Any?>> {
        val like = q["likeName"]?.trim() ?: ""
        val groups = u.bills.filter { it.billName.contains(like, true) || it.remarks?.contains(like, true) == true }
            .groupBy { it.billDate }.toSortedMap(reverseOrder()).toList()
        return page(groups, q, 15).map { (d, list) ->
            mapOf("billDate" to d.toString(), "incomeAmount" to amt(sum(list, 1)), "expenditureAmount" to amt(sum(list, 2)),
                "userAccountBooks" to list.map { bookJson(it) })
        }
    }

    private fun <T> page(list: List<T>, q: Map<String, String>, defaultSize: Int): List<T> {
        val num = q["pageNum"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = q["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: defaultSize
        return list.drop((num - 1) * size).take(size)
    }

    // ---- budgets

    private fun budgetJson(u: User, b: Budget): Map<String, Any?> {
        val spent = u.bills.filter {
            it.billType == 2 && YearMonth.from(it.billDate).toString() == b.yearMonthPeriod && (b.billName == null || it.billName == b.billName)
        }
        return mapOf("id" to b.id, "billName" to b.billName, "budgetAmount" to amt(b.budgetAmount),
            "expenditureAmount" to amt(sum(spent, 2)), "yearMonthPeriod" to b.yearMonthPeriod)
    }

    // ---- plumbing

    private fun nextId() = ++seq

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun amt(b: BigDecimal) = b.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.let(JsonElement::getAsString)

    private fun params(s: String?): Map<String, String> = if (s.isNullOrEmpty()) emptyMap() else
        s.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun result(code: Int, message: String, data: Any?): String =
        gson.toJson(mapOf("code" to code, "message" to message, "data" to data))

    private fun send(ex: HttpExchange, status: Int, text: String, type: String = "application/json") {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
