package com.app.bill.ui.adapter

import com.ledger.core.ui.adapter.JDChartMarkerAdapter

/**
 * The chart point popup's bills: at most three, name and amount (rows as [JDChartMarkerAdapter]).
 */
class ChartMarkerAdapter : JDChartMarkerAdapter()
