/*
 * Lets the user pick a start and end date, checks the range, then fetches the bills for that range
 * from the server and writes them to a CSV file that is handed to another app to open. initView
 * fills both date labels and initData wires the click handlers. The two date labels are the shared
 * state: the dialogs write them, verifyTime and the export handler read them, and exportBills
 * sends them to the server and puts them into the file name. exportBills runs on an IO coroutine
 * kept in launch so onDestroy can cancel it, and the writer lives in fw so the finally block can
 * close it.
 */
package com.cytaria.accounting.immediately.ui.home.out

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.DateBean
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.FileUtils
import com.cytaria.accounting.immediately.util.JDDateUtil
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDShareJDFile
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.JDToastUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable

import java.io.File
import java.io.FileWriter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import lib.base.common.core.dialog.DateDialog
import app.session.showToast
import app.session.logout
import app.session.isLoginExpired

class OutToMSActivity : BaseMSActivity() {
    var view: View? = null
    var fw: FileWriter? = null
    /**
     * Holds whichever date dialog was opened last. setDialog and its listener reach the dialog
     * through this field, so it must be assigned before setDialog is called.
     */
    var DateDialogJD: DateDialog? = null
    private var launch: Job? = null
    /**
     * Request body for exportDataList. Each export overwrites the startDate and endDate keys, so
     * values from an earlier export never linger.
     */
    val dateMap = mutableMapOf<String, Any>()


    override fun setLayoutId(): Int {
        return R.layout.activity_out_record_to_file
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The start label defaults to today shifted by -30 through JDDateUtil.appendTime, and the
        // end label defaults to today. Both use yyyy-MM-dd, the form that the later parsing
        // expects.
        findViewById<TextView>(R.id.tv_start_time).text = dateFormat.format(
            JDDateUtil.appendTime(
                Date(System.currentTimeMillis()),
                -30
            )
        )//设置开始时间
        findViewById<TextView>(R.id.tv_end_time).text = dateFormat.format(Date(System.currentTimeMillis()))// 设置结束时间
    }

    override fun initData() {
        //开始时间
        JDRxUtils.doubleClick(findViewById(R.id.cl_start)){
                // The dialog opens on the label's current text. setDialog runs only after the
                // field is assigned because its listener dereferences DateDialogJD.
                DateDialogJD = DateDialog(
                    this@OutToMSActivity,
                    findViewById<TextView>(R.id.tv_start_time).text.toString()
                )
                DateDialogJD!!.window!!.setGravity(Gravity.BOTTOM)
                setDialog(findViewById(R.id.tv_start_time))
                DateDialogJD!!.show()

        }
        //结束时间
        JDRxUtils.doubleClick(findViewById(R.id.cl_end)){
            DateDialogJD = DateDialog(
                this@OutToMSActivity,
                findViewById<TextView>(R.id.tv_end_time).text.toString()
            )
            DateDialogJD!!.window!!.setGravity(Gravity.BOTTOM)
            setDialog(findViewById(R.id.tv_end_time))
            DateDialogJD!!.show()
        }

        //返回
        JDRxUtils.doubleClick(findViewById(R.id.iv_back)){
            finish()
        }

        //导出
        JDRxUtils.doubleClick(findViewById(R.id.btn_confirm)){
            // Both checks run again here because the dialogs only warn: a bad range chosen there
            // still stays in the labels.
            val start: String = findViewById<TextView>(R.id.tv_start_time).text as String
            val end: String = findViewById<TextView>(R.id.tv_end_time).text as String
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Equal dates pass, so a one-day range is allowed; only a start after the end is
            // rejected.
            if (dateFormat.parse(start).time > dateFormat.parse(end).time) {
                showToast("结束时间必须大于等于开始时间")
                return@doubleClick
            }
            // A count of 366 from getIntervalDays still exports; 367 stops here.
            if (JDDateUtil.getIntervalDays(start, end) > 366) {
                showToast("目标范围不能超出366天")
                return@doubleClick

            } else {
                exportBills()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops a running export once the activity is gone.
        launch?.cancel()
    }

    /**
     * 导出文件
     */
    val path1 = Environment.getExternalStorageDirectory().toString() + "/MyTest"
    val file = File(path1)
    fun exportBills() {
        // Without a network connection nothing is requested or written, and only a toast is shown.
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Files go into a folder named after the app inside FileUtils.getDir. The file
                    // name is app name + 账单 + start + 至 + end + .csv, taken from the labels. Each
                    // range therefore gets its own file, and FileWriter overwrites the file when
                    // the same range is exported again.
                    val path = "/" +
                            resources.getString(R.string.app_name)
                    val fileName = resources.getString(R.string.app_name)+"账单" +
                            findViewById<TextView>(R.id.tv_start_time).text + " 至 " +
                            findViewById<TextView>(R.id.tv_end_time).text + ".csv"
                    val dir = FileUtils.getDir(this@OutToMSActivity)
                    if (!File(dir!!.absolutePath + path).exists()) {
                        File(dir!!.absolutePath + path).mkdirs()
                    }
                    val resultFile = File(dir!!.absolutePath + path, fileName)  //保存文件
                    fw = FileWriter(resultFile)
                    val calendar = Calendar.getInstance()
                    val calendar2 = Calendar.getInstance()
                    // The label text is parsed and formatted again as yyyy-MM-dd before being sent
                    // as startDate and endDate.
                    calendar.time = JDDateUtil.strToDate(
                        findViewById<TextView>(R.id.tv_start_time).text.toString(),
                        "yyyy-MM-dd"
                    )

                    val time: String = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                    calendar2.time = JDDateUtil.strToDate(
                        findViewById<TextView>(R.id.tv_end_time).text.toString(),
                        "yyyy-MM-dd"
                    )
                    val time2 = SimpleDateFormat("yyyy-MM-dd").format(calendar2.time)
                    dateMap["startDate"] = time
                    dateMap["endDate"] = time2

                    val services = MSRetrofitClientMS(NEW_URL).service
                    val resultBean = services.exportDataList(dateMap!!)
                    // Only code 200 with at least one bill writes rows and opens the file. An
                    // expired login signs the user out, and any other code shows the server
                    // message.
                    if (resultBean.code == 200) {
                        if (resultBean.data != null && (resultBean.data as DateBean).size > 0) {
                            // The header names five columns: date, income or expense type,
                            // category, amount and remark.
                            fw!!.write("日期,收支类型,类别,金额,备注," + "\n")
                            for (dateBeanItem in resultBean.data as DateBean) {
                                // Each amount is formatted with two decimals, so 12.5 becomes
                                // 12.50. It is written with - for 支出 and + for 收入, so an expense
                                // row reads date,支出,name,-12.50,remarks. Rows of any other type
                                // are left out.
                                val decimal = BigDecimal(dateBeanItem.billAmount)
                                val format = "#.00"
                                val df2 = DecimalFormat(format)
                                val s = df2.format(decimal)
                                if (TextUtils.equals(dateBeanItem.billTypeName, "支出")) {
                                    fw!!.write(
                                        dateBeanItem.billDate + "," +
                                                dateBeanItem.billTypeName + "," + csvField(dateBeanItem.billName) + "" +
                                                ",-" + s + "," + csvField(dateBeanItem.remarks) +
                                                "\n"
                                    )
                                } else if (TextUtils.equals(dateBeanItem.billTypeName, "收入")) {
                                    fw!!.write(
                                        dateBeanItem.billDate + "," +
                                                dateBeanItem.billTypeName + "," + csvField(dateBeanItem.billName) + "" +
                                                ",+" + s + "," + csvField(dateBeanItem.remarks)
                                                + "\n"
                                    )
                                }

                            }
                            // The finished file is passed to JDShareJDFile so the user can open it
                            // with another app.
                            JDShareJDFile.openFileByApp(this@OutToMSActivity, resultFile)

                        } else {
                            showToast("该时间段无数据")
                        }
                    } else if (isLoginExpired(resultBean.code, resultBean.message)){
                        logout(this@OutToMSActivity)
                    } else {
                        showToast(resultBean.message)
                    }

                    // 在使用完记得关掉流
                } catch (e: Exception) {
                    // Any failure while requesting or writing ends up as a toast of the exception
                    // text.
                    showToast(e.toString())
                } finally {
                    // Closing sits in its own try, so a failing close is only logged and cannot
                    // replace the earlier outcome.
                    try {
                        fw?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            showToast("网络连接失败")
        }
    }

    /**
     * Binds the dialog in DateDialogJD to one label. Cancel just closes the dialog; confirm writes
     * the chosen text into that label, closes the dialog and runs verifyTime.
     */
    fun setDialog(textView: TextView) {

        DateDialogJD!!.setOnDateListener(object : DateDialog.OnDateListener {
            override fun onNo() {
                DateDialogJD!!.dismiss()
            }

            override fun onYes(string: String) {
                textView.text = string
                DateDialogJD!!.dismiss()
                verifyTime()
            }
        })
    }

    /**
     * Only warns about the range chosen so far. It changes neither label, which leaves the real
     * check to the export handler.
     */
    fun verifyTime() {
        val start: String = findViewById<TextView>(R.id.tv_start_time).text as String
        val end: String = findViewById<TextView>(R.id.tv_end_time).text as String
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        if (dateFormat.parse(start).time > dateFormat.parse(end).time) {
            JDToastUtils.showLong("结束时间必须大于等于开始时间")
        }
        if (JDDateUtil.getIntervalDays(start, end) > 366) {
            JDToastUtils.showLong("目标范围不能超出366天")
        }
    }

    /** A CSV field: quoted, with its quotes doubled, when it holds a comma, a quote or a line break. */
    private fun csvField(value: String?): String {
        val text = "$value"
        // For example, a,b"c becomes "a,b""c" with the quote doubled, while text with none of
        // those characters is returned unchanged.
        return if (text.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + text.replace("\"", "\"\"") + "\"" else text
    }

}
