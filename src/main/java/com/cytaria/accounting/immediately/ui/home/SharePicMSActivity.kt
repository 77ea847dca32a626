/*
 * Renders either one bill or a period summary from intent extras into an offscreen card, snapshots
 * it as a bitmap, shows it, and saves it to the gallery on click. initView picks the layout from
 * the "share" extra, fills it, sizes the detached view with layoutView and stores the snapshot
 * from getCacheBitmapFromView in shareBitmap. initData wires the cancel and save buttons; the save
 * handler writes shareBitmap to a PNG in the app directory, then registers that file with
 * MediaStore. Saving has an effect only after initView has produced a non-null shareBitmap.
 */
package com.cytaria.accounting.immediately.ui.home

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.FileUtils
import com.cytaria.accounting.immediately.util.JDCircleTransform
import com.cytaria.accounting.immediately.util.JDCornerTransform
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.squareup.picasso.Picasso
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal

import app.glide.core.GlideApp
import app.session.UserSession
import app.session.showToast

class SharePicMSActivity : BaseMSActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_share_image
    }

    /**
     * Snapshot written by initView and read by the save handler; it stays null when the drawing
     * cache could not be obtained.
     */
    var shareBitmap : Bitmap? = null
    /**
     * dp 转 px
     */
    fun dip2px(v: Int): Float {
        val scale: Float = getResources().getDisplayMetrics().density
        // The +0.5 offset is kept because the result is a Float, not rounded: at density 3,
        // dip2px(90) gives 270.5.
        return v * scale + 0.5f
    }

    /**
     * 将layout加载的布局转换为bitmap
     */
    fun getCacheBitmapFromView(view: View): Bitmap? {
        // The view must already be measured and laid out, which is why initView calls layoutView
        // before this.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val drawingCache = view.drawingCache
        if (drawingCache != null) {
            // Copies the cache so the returned bitmap stays usable after the cache is turned off
            // on the next line.
            val bitmap = Bitmap.createBitmap(drawingCache)
            view.isDrawingCacheEnabled = false
            return bitmap;
        } else {
            // On failure the caller receives null, so shareBitmap stays null and saving does
            // nothing.
            showToast("图片获取失败")
        }
        return null;

    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
        JDRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_save)){
            MobclickAgent.onEvent(this,"sharelocal")
            // Nothing to save if the snapshot failed.
            if(shareBitmap==null)return@doubleClick
            // A millisecond timestamp name gives each save a new file; two saves in the same
            // millisecond would share a name.
            val filename="${System.currentTimeMillis()}.png"
            // The result is asserted non-null below, outside the try block, so a null here throws
            // instead of showing a toast.
            val sdCard = FileUtils.getDir(this)
            var dir: File? = File(
                sdCard!!.absolutePath + "/" + "简单记账"
            )
            // If the folder cannot be created, opening the stream below throws and the catch block
            // reports it.
            if (!dir!!.exists()) {
                dir= File(sdCard!!.absolutePath + "/" + "简单记账")
                dir!!.mkdirs()
            }
            val image= File(sdCard!!.absolutePath + "/" + "简单记账", filename)
            Log.d("hahah",sdCard!!.absolutePath )
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(image)
                // PNG is lossless, so the quality value 90 has no effect.
                shareBitmap!!.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.flush()
                fos.close()
                // Clearing fos marks the file as complete, so a later failure in the gallery step
                // keeps it on disk.
                fos = null

                // On Android 10 and later a MediaStore entry under DCIM is created and the bytes
                // are copied into it, so the picture exists both in the app folder and in DCIM.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put(
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        filename
                    )
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM
                    )
                    // If the entry cannot be created the handler ends silently, with no toast, and
                    // the app file remains.
                    val contentUri = contentResolver
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: return@doubleClick

                    // android.os.FileUtils.copy exists only from API 29, which is why it appears
                    // only inside this branch.
                    contentResolver.openOutputStream(contentUri)!!.use { out ->
                        FileInputStream(image).use { input -> android.os.FileUtils.copy(input, out) }
                    }
                } else {
                    // Before Android 10 the entry points at the existing file by path, and a media
                    // scan broadcast makes the gallery pick it up.
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DATA, image.absolutePath)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    // A null insert result throws here and is reported by the catch block.
                    contentResolver
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://${image.absolutePath}")
                        )
                    )
                }
                showToast("保存成功")
                dismissProgressDialog()
            } catch (e: Exception) {
                // A picture that was not written whole is closed and removed.
                fos?.let { it.close(); image.delete() }
                // The message shown is the exception's own toString.
                showToast(e.toString())
                dismissProgressDialog()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_title))
        // A missing "share" extra defaults to 1, the single bill card; any other value builds the
        // summary card.
        if (intent.getIntExtra("share", 1) == 1) {
            val billName = intent.getStringExtra("billName");
            val billTypeName = intent.getStringExtra("billTypeName")
            val billAmount = intent.getStringExtra("billAmount")
            val billDate = intent.getStringExtra("billDate")
            var root = LayoutInflater.from(this).inflate(R.layout.item_bill, null)
            val tv_bill_bill_num1 = root.findViewById<TextView>(R.id.tv_bill_bill_num1)
            val tv_bill_detail_title =
                root.findViewById<TextView>(R.id.tv_bill_detail_title)
            // Despite the names, this ImageView shows the income or expense icon, and iv_bill_type
            // below is the TextView holding the amount.
            val tv_bill_detail_time = root.findViewById<ImageView>(R.id.tv_bill_detail_time)
            val iv_bill_type =
                root.findViewById<TextView>(R.id.iv_bill_type)
            val tv_bill_detail_number: TextView =
                root.findViewById<TextView>(R.id.tv_bill_detail_number)
            val ll_bill = root.findViewById<LinearLayout>(R.id.ll_bill)

            tv_bill_detail_number.text = billDate
            tv_bill_detail_title.text = billTypeName
            tv_bill_bill_num1.text = billName
            iv_bill_type.text = billAmount
            // A missing amount extra throws here; an amount longer than 11 characters, such as
            // "123456789.00" (12), shrinks to 32sp.
            if (billAmount!!.length > 11) {
                iv_bill_type.textSize = 32f;
            }
            // Only the exact text "收入" gives the red plus icon; any other value, including null,
            // gives the green minus icon.
            if (billTypeName.equals("收入")) {
                tv_bill_detail_time.setImageDrawable(resources.getDrawable(R.mipmap.icon_add_red))
                iv_bill_type.setTextColor(resources.getColor(R.color.color_red))
            } else {
                tv_bill_detail_time.setImageDrawable(resources.getDrawable(R.mipmap.icon_detail_sub))
                iv_bill_type.setTextColor(resources.getColor(R.color.color_green))
            }


            // The card was inflated without a parent, so it is never laid out by the window and
            // must be sized here to at most 300×450 dp before the snapshot.
            layoutView(ll_bill, toPx(300f), toPx(450f))
            shareBitmap = getCacheBitmapFromView(ll_bill)
            // Shows the snapshot as the on-screen preview.
            GlideApp.with(this@SharePicMSActivity)
                .asBitmap()
                .load(shareBitmap)
                .into(findViewById<ImageView>(R.id.iv_pic))
        } else {
            val incomeAmount = intent.getStringExtra("incomeAmount")
            val expenditureAmount = intent.getStringExtra("expenditureAmount")
            val balance = intent.getStringExtra("balance")
            val agoBalance = intent.getStringExtra("agoBalance")
            val time = intent.getStringExtra("time")
            var root = LayoutInflater.from(this).inflate(R.layout.item_bill2, null)
            val tv_bill_detail_number =
                root.findViewById<TextView>(R.id.tv_bill_detail_number)
            val iv_heard_bill2 = root.findViewById<ImageView>(R.id.iv_heard_bill2)
            val tv_name_bill2 = root.findViewById<TextView>(R.id.tv_name_bill2)
            val tv_tody_bill =
                root.findViewById<TextView>(R.id.tv_tody_bill)
            val tv_last_day =
                root.findViewById<TextView>(R.id.tv_last_day)
            val income_bill = root.findViewById<TextView>(R.id.income_bill)
            val pay_bill: TextView =
                root.findViewById<TextView>(R.id.pay_bill)
            val ll_bill = root.findViewById<LinearLayout>(R.id.ll_bill)
            val iv_bill_pay: TextView =
                root.findViewById<TextView>(R.id.iv_bill_pay)

            val iv_bill_income: TextView =
                root.findViewById<TextView>(R.id.iv_bill_income)

            // A missing time extra yields the text "null账单".
            tv_bill_detail_number.text =
                time + "账单"

            val userBean = UserSession.getInstance().userBean
            if (userBean != null) {
                // The phone number is shown first and replaced by the nickname whenever the
                // nickname is non-null, even if it is empty.
                tv_name_bill2.text = userBean.phoneNumber
                val nickname = userBean.nickname
                if (nickname != null) {
                    tv_name_bill2.text = nickname
                }
                if (userBean.headPicture != null && userBean.headPicture.length > 0) {
                    val transformation = JDCornerTransform(
                        this@SharePicMSActivity,
                        dip2px(90)
                    )
                    transformation.setExceptCorner(false, false, false, false)
                    // The head picture is cropped by JDCircleTransform, with the default picture
                    // shown until it loads.
                    Picasso.get()
                        .load(userBean.headPicture)
                        .placeholder(R.mipmap.icon_default_heardpic3)
                        .transform(JDCircleTransform())
                        .into(iv_heard_bill2);
                }

            }

            tv_tody_bill.text = balance
            tv_last_day.text = agoBalance
            // Missing balance extras throw here; values longer than 12 characters shrink to 15sp.
            if (balance!!.length > 12) {
                tv_tody_bill.textSize = 15f;
            }
            if (agoBalance!!.length > 12) {
                tv_last_day.textSize = 15f;
            }
            pay_bill.text = expenditureAmount
            if (expenditureAmount!!.length > 11) {
                pay_bill.textSize = 10f;
            }
            income_bill.text = incomeAmount
            if (incomeAmount!!.length > 11) {
                income_bill.textSize = 10f;
            }
            // Both amounts must parse as decimal numbers, otherwise BigDecimal throws and nothing
            // here catches it.
            val total = BigDecimal(incomeAmount).add(BigDecimal(expenditureAmount))
            // Proportional bars are drawn only when the total is positive; otherwise both bars
            // fall back to 3dp.
            if (total.compareTo(BigDecimal("0")) > 0) {
                // Each share is rounded to 2 decimals, then scaled to a 160dp bar: income 300 and
                // expenditure 100 give 0.25 × 160 = 40.00 for pay and 0.75 × 160 = 120.00 for
                // income.
                val pay = BigDecimal(expenditureAmount).divide(
                    total, 2,
                    BigDecimal.ROUND_HALF_UP
                ).multiply(BigDecimal("160"))

                val income =
                    BigDecimal(incomeAmount).divide(
                        total,
                        2,
                        BigDecimal.ROUND_HALF_UP
                    ).multiply(BigDecimal("160"))
                var params = iv_bill_income.layoutParams
                // Only the integer part is used; a zero width becomes 3dp so the bar stays
                // visible. Income 999 and expenditure 1 give 0.001, rounded to 0.00, hence 3dp for
                // pay.
                var dp1 = income.toString().split(".")[0].toFloat()
                dp1 = if (dp1 == 0f) {
                    3f
                } else {
                    dp1
                }
                // Converts the dp width to pixels, truncated to an Int.
                params.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp1, getResources().getDisplayMetrics()
                ).toInt()
                iv_bill_income.layoutParams = params

                params = iv_bill_pay.layoutParams
                dp1 = pay.toString().split(".")[0].toFloat()
                dp1 = if (dp1 == 0f) {
                    3f
                } else {
                    dp1
                }
                params.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp1, getResources().getDisplayMetrics()
                ).toInt()
                iv_bill_pay.layoutParams = params
            } else {
                var params = iv_bill_pay.layoutParams
                params.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f, getResources().getDisplayMetrics()
                ).toInt()
                iv_bill_pay.layoutParams = params
                params = iv_bill_income.layoutParams
                params.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f, getResources().getDisplayMetrics()
                ).toInt()
                iv_bill_income.layoutParams = params
            }
            // Same offscreen sizing and snapshot as the single bill card.
            layoutView(ll_bill, toPx(300f), toPx(450f))
            shareBitmap = getCacheBitmapFromView(ll_bill)
            GlideApp.with(this@SharePicMSActivity)
                .asBitmap()
                .load(shareBitmap)
                .into(findViewById<ImageView>(R.id.iv_pic))
        }


    }

    /**
     * 对视图（View）进行测量和布局
     */
    fun layoutView(v: View, width: Int, height: Int) {

        // 整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, width, height)
        // AT_MOST lets the card pick its own size up to the given bounds; at density 2 these are
        // 600×900 px.
        val measuredWidth =
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
        val measuredHeight =
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)

        /** 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。  */v.measure(measuredWidth, measuredHeight)

        // A second layout at the measured size makes the snapshot match the content rather than
        // the full maximum box.
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)

    }

    fun toPx(dp: Float): Int {
        val density: Float = getResources().getDisplayMetrics().density
        // Rounds to the nearest pixel: at density 2.625, toPx(300f) is 787.5 + 0.5 = 788.
        return (dp * density + 0.5f).toInt()
    }



}
