/*
 * Shows a bottom-sheet dialog with a title, an HTML-formatted message and up to two buttons, and
 * reports the user's choice by publishing caller-supplied event objects on Bus. Once the view
 * exists, init wires the clicks, fills the texts and hides buttons whose title is empty. A button
 * click publishes okEvent or cancelEvent, marks isPublished and dismisses. onDismiss publishes
 * dismissEvent only when no button did, and dismissEvent defaults to cancelEvent, so swiping the
 * sheet away reads like pressing no.
 */
package com.ralnono.kaizen.android.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.rxevent.Bus
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_ok_alert_dialog.view.*

class OkAlertDialogFragment(private val title: String = "",
                            private val msg: String = "",
                            private val yesTitle: String = "",
                            private val noTitle: String = "",
                            private val okEvent: Any = Unit,
                            private val cancelEvent: Any = Unit,
                            private val dismissEvent: Any = cancelEvent) : BottomSheetDialogFragment(), View.OnClickListener {

    // Set once a button click has published its event, so dismissal does not publish again
    var isPublished = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Re-created by the system (its texts and events are not kept), so it closes itself.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ok_alert_dialog, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    // Runs on every dismissal, whether from a button, a swipe or a tap outside the sheet.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isPublished) return

        Bus.publish(dismissEvent)
    }

    // Called only from onViewCreated, because each step dereferences view with !! and would throw
    // before the layout is inflated.
    private fun init() {
        setOnClick()
        setData()
        showHideView()
    }

    // when takes the first matching branch, so with both titles empty only tvYes and mView are
    // hidden; mView is visible only when both buttons are.
    private fun showHideView() {
        when{
            yesTitle=="" -> {
                view!!.findViewById<View>(R.id.mView).visibility = View.GONE
                view!!.tvYes.visibility = View.GONE
            }
            noTitle == "" -> {
                view!!.findViewById<View>(R.id.mView).visibility = View.GONE
                view!!.tvNo.visibility = View.GONE
            }
            else -> {
                view!!.findViewById<View>(R.id.mView).visibility = View.VISIBLE
                view!!.tvNo.visibility = View.VISIBLE
                view!!.tvYes.visibility = View.VISIBLE
            }
        }
    }

    private fun setOnClick() {
        view!!.tvYes.setOnClickListener(this)
        view!!.tvNo.setOnClickListener(this)
    }

    private fun setData(){
        view!!.tvTitle.text = title
        // msg is parsed as HTML, so tags such as <b> render and literal angle brackets must be
        // escaped.
        view!!.tvMsg.text = Html.fromHtml(msg)
        view!!.tvYes.text = yesTitle
        view!!.tvNo.text = noTitle
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvNo){
            noClick()
        } else if(v?.id == R.id.tvYes){
            yesClick()
        }
    }

    private fun noClick() {
        Bus.publish(cancelEvent)
        // Set before dismiss() so that onDismiss, which may run during that call, sees it and
        // skips dismissEvent.
        isPublished = true
        dismiss()
    }

    private fun yesClick() {
        Bus.publish(okEvent)
        isPublished = true
        dismiss()
    }
}
