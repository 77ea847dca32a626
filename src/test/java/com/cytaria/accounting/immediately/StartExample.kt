/*
 * Launches the app as usual and prints a text summary of the home screen: user name, month, income
 * and expense, and the bill list's rows. It asserts only that home is MainActivityZs and that the
 * refresh view is visible; the rest is output for the reader. rowText flattens each row by walking
 * its views depth-first and joining every TextView's text with spaces.
 */
package com.cytaria.accounting.immediately

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.immediately.ui.MainActivityZs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The README's start command: starts the server stand-in, launches the app from its launcher
 * intent, agrees, grants the permissions, lets the 4 s pass and prints what the home screen shows.
 */
class StartExample : AppTest() {

    @Test
    fun startsTheAppAndShowsHome() {
        val home = launchApp()
        assertTrue(home is MainActivityZs)
        val list = home.findViewById<RecyclerView>(R.id.rv_month_bill)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.refresh).visibility)
        println("Home screen")
        println("  user:     " + text(home, R.id.tv_name))
        println("  month:    " + text(home, R.id.tv_year) + " " + text(home, R.id.tv_month))
        println("  income:   " + text(home, R.id.tv_income) + "   expense: " + text(home, R.id.tv_expend))
        val empty = home.findViewById<View>(R.id.ll_month_no_bill).visibility == View.VISIBLE
        // The row count comes from the adapter, or 0 when there is none. The loop below prints
        // only the rows the RecyclerView has laid out as children.
        println("  rows:     " + (list.adapter?.itemCount ?: 0) + if (empty) " (no bills this month)" else "")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("    " + rowText(row))
        }
    }

    private fun rowText(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { rowText(view.getChildAt(it)) }.trim()
        else -> ""
    }
}
