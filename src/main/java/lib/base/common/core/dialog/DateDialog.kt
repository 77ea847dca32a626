/*
 * Fills the picker from the date string when the dialog is created and formats the picked day back
 * on confirm. Cancel and confirm only notify the listener.
 */
package lib.base.common.core.dialog

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import android.widget.DatePicker
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Picks a day, preset to [date] ("yyyy-MM-dd"). onYes gets the day as "yyyy-MM-dd"; the caller
 * closes the dialog.
 */
class DateDialog(activity: Activity, private val date: String) : BaseMSDialog(activity, R.layout.dialog_date_pick) {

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
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val calendar = Calendar.getInstance()
        // SimpleDateFormat is lenient by default, so 2024-02-30 becomes 1 March. It uses the
        // default time zone, and a string it cannot parse throws ParseException.
        calendar.time = SimpleDateFormat("yyyy-MM-dd").parse(date)!!
        findViewById<DatePicker>(R.id.dp_dialog_date)
            .updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    override fun onCancelClick() {
        onDateListener?.onNo()
    }

    override fun onConfirmClick() {
        val picker = findViewById<DatePicker>(R.id.dp_dialog_date)
        // DatePicker months start at 0, hence + 1; picking the 5th of the third month of 2024
        // gives 2024-03-05.
        onDateListener?.onYes(String.format("%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth))
    }
}
