package lib.base.common.core.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Picks a day, preset to [date] ("yyyy-MM-dd"). onYes gets the day as "yyyy-MM-dd"; the caller
 * closes the dialog.
 */
class DateDialog(activity: Activity, private val date: String) : Dialog(activity, R.style.ContactDialog) {

    interface OnDateListener {
        fun onNo()
        fun onYes(string: String)
    }

    private var onDateListener: OnDateListener? = null

    fun setOnDateListener(listener: OnDateListener) {
        onDateListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_pick)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val picker = findViewById<DatePicker>(R.id.dp_dialog_date)
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat("yyyy-MM-dd").parse(date)!!
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { onDateListener?.onNo() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            onDateListener?.onYes(String.format("%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth))
        }
    }
}
