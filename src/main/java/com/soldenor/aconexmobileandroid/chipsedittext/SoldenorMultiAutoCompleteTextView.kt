/*
 * A MultiAutoCompleteTextView that turns comma-separated entries into tappable image chips.
 * Picking a suggestion calls setChipsText, which splits the text on commas and renders each
 * non-empty trimmed part to a bitmap through an inflated TextView. It then lays an ImageSpan and a
 * SoldenorSpan over the same range of that part. Tapping a chip opens a confirm dialog, and Yes
 * calls deleteSpan, which rebuilds the list without that entry and runs setChipsText again.
 * Entries found in disabledUserList get the red layout and an archive icon.
 */
package com.soldenor.aconexmobileandroid.chipsedittext

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView

import com.soldenor.aconexmobileandroid.R
import com.soldenor.aconexmobileandroid.utils.MyMovementMethod
import com.soldenor.aconexmobileandroid.view.NewMailActivity

import kotlin.math.roundToInt

class SoldenorMultiAutoCompleteTextView : MultiAutoCompleteTextView {

    /**
     * A size of 0 with UNSPECIFIED lets the chip TextView measure to its natural content size,
     * unconstrained by this view.
     */
    private val spec: Int = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED)
    private val layoutInflater: LayoutInflater
    val disabledUserList: List<String> = listOf()

    constructor(context: Context) : super(context) {
        // Each constructor installs the same listener, so choosing a suggestion re-chips the whole
        // text, including the newly inserted entry.
        onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, _: Int, _: Long -> setChipsText() }
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, _: Int, _: Long -> setChipsText() }
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, _: Int, _: Long -> setChipsText() }
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * A non-null argument replaces the content first; null re-chips whatever text is already
     * present.
     */
    fun setChipsText(chipsText: CharSequence? = null) {
        chipsText?.run {
            setText(chipsText)
        }

        // Text with no comma yet, such as a partly typed "ab", is left plain.
        if (!text.toString().contains(","))
            return

        val spannableStringBuilder = SpannableStringBuilder(text)
        // Span offsets are taken from the untrimmed text, so each span covers only the trimmed
        // part, e.g. "a@x, bb@y, " gives spans [0,3) and [5,9).
        var start = 0
        text.toString().split(",").forEach { raw ->
                    val part = raw.trim()
                    if (part.isNotEmpty()) {
                        val partStart = start + raw.indexOf(part)
                        val bitmapDrawable: BitmapDrawable = generateBitmapDrawable(part)
                        spannableStringBuilder.setSpan(ImageSpan(bitmapDrawable), partStart, partStart + part.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // The ImageSpan and the clickable span cover the same range, so tapping a
                        // chip's image reaches SoldenorSpan.
                        spannableStringBuilder.setSpan(SoldenorSpan(part, isDisabledUserChip(part)), partStart, partStart + part.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The +1 steps over the comma that split removed, so start stays at the next
                    // raw piece's offset in the full text.
                    start += raw.length + 1
                }

        text = spannableStringBuilder
        movementMethod = MyMovementMethod()
        // Moves the caret to the end so typing continues after the last chip.
        setSelection(text.length)
    }

    private fun generateBitmapDrawable(part: String): BitmapDrawable {

        @SuppressLint("InflateParams") val textView: TextView = if (isDisabledUserChip(part))
            layoutInflater.inflate(R.layout.chips_edittext_red, null) as TextView
        else
            layoutInflater.inflate(R.layout.chips_edittext, null) as TextView

        textView.tag = if (isDisabledUserChip(part)) "archived" else "user"
        textView.text = part

        //Add drawable for disabled user while drawing textView on canvas
        if (isDisabledUserChip(part))
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_archive, 0, 0, 0)

        // Measuring and laying out must come first, because makeBackgroundCanvas reads width and
        // height, which stay 0 before layout, and Bitmap.createBitmap rejects a zero size.
        textView.measure(spec, spec)
        textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
        val canvas = makeBackgroundCanvas(textView, Bitmap.Config.ARGB_8888)
        textView.draw(canvas)
        textView.isDrawingCacheEnabled = true
        // The cached bitmap is copied so the drawable keeps its pixels after destroyDrawingCache
        // releases the cache.
        val cacheBmp = textView.drawingCache.copy(Bitmap.Config.ARGB_8888, true)
        textView.destroyDrawingCache()
        val bitmapDrawable = BitmapDrawable(resources, cacheBmp)

        //Calculate width and height for drawables
        val chipWidth = (0.5 * bitmapDrawable.intrinsicWidth).roundToInt()
        val chipHeight = (0.5 * bitmapDrawable.intrinsicHeight).roundToInt()
        bitmapDrawable.setBounds(0, 0, chipWidth, chipHeight)
        return bitmapDrawable
    }

    private fun isDisabledUserChip(part: String): Boolean {
        return disabledUserList.contains(part)
    }

    private fun makeBackgroundCanvas(textView: TextView,
                                     bitmapConfig: Bitmap.Config): Canvas {
        val clipWidth = textView.width
        val clipHeight = textView.height
        val newCanvasBitmap: Bitmap = Bitmap.createBitmap(clipWidth, clipHeight, bitmapConfig)
        val newCanvas = Canvas(newCanvasBitmap)
        // Shifting by the negative scroll offset draws the scrolled content at the bitmap's
        // origin.
        newCanvas.translate(-textView.scrollX.toFloat(), -textView.scrollY.toFloat())
        return newCanvas
    }

    /**
     * Entries are compared trimmed and case-insensitively, so every duplicate of the address is
     * dropped. Each kept piece is re-joined with a trailing comma: "a,b,c," minus "b" becomes
     * "a,c,".
     */
    internal fun deleteSpan(emailAddress: String) {
        if (!text.toString().contains(","))
            return

        val stringBuilder: SpannableStringBuilder = SpannableStringBuilder()
        text.toString().trim().split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .filter { it.trim().equals(emailAddress.trim(), true).not() }
                .forEach { stringBuilder.append(it).append(",") }

        // Clears the shared NewMailActivity.to value whenever it holds text.
        if (NewMailActivity.to != null && NewMailActivity.to.isNotEmpty()) {
            NewMailActivity.to = ""
        }
        // The rebuilt builder carries no spans, so setChipsText recreates the chips for the
        // remaining entries.
        setChipsText(stringBuilder)
        setSelection(text.length)
    }

    /**
     * Click target laid over one chip; it holds the chip text and whether the chip was drawn as a
     * disabled user.
     */
    inner class SoldenorSpan(private val chip: String, private val isDisabledUser: Boolean = false) : ClickableSpan() {
        override fun onClick(widget: View) {
            AlertDialog.Builder(context).apply {
                // Not cancelable, so the user has to answer Yes or No.
                setCancelable(false)
                setTitle(resources.getString(R.string.app_name))
                setMessage(resources.getString(R.string.alert_dialog_archive_user))
                setPositiveButton("Yes") { di, _ ->
                    if (isDisabledUser) {
                        // For a disabled chip, the stored list entry matching the trimmed chip
                        // text is the value that gets deleted.
                        val emailToBeDeleted = disabledUserList[disabledUserList.indexOf(chip.trim())]
                        deleteSpan(emailToBeDeleted)
                    } else
                        deleteSpan(chip.trim())
                    di.dismiss()
                }
                // No leaves the text and chips unchanged.
                setNegativeButton("No") { di, _ -> di.cancel() }
                show()
            }
        }
    }
}
