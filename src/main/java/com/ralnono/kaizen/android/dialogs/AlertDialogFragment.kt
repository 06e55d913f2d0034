/*
 * Shows a bottom sheet from the title and message passed to the constructor: onCreate applies the
 * sheet theme, onCreateView inflates the two-button layout, and onViewCreated fills the texts,
 * hides the second button and mView, and makes the remaining button close the sheet.
 */
package com.ralnono.kaizen.android.dialogs

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralnono.kaizen.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_ok_alert_dialog.view.*

/**
 * Bottom sheet with a title, a message and one button that dismisses it.
 */
open class AlertDialogFragment(private val title: String = "",
                               private val msg: String = "") : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when called before the dialog is created, which happens after
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Re-created by the system (its texts are not kept), so it closes itself.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ok_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tvTitle.text = title
        // msg is parsed as HTML, so markup in it is rendered as formatting, not shown as text.
        view.tvMsg.text = Html.fromHtml(msg)
        view.tvYes.text = getString(R.string.txt_dismiss)
        view.tvNo.visibility = View.GONE
        view.mView.visibility = View.GONE
        view.tvYes.setOnClickListener { dismiss() }
    }
}
