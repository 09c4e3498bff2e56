package com.rendatec.imobs.core.authentication

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.rendatec.imobs.core.R
import com.rendatec.imobs.core.data.SaveManager
import org.json.JSONObject

class LongCodeWarningDialog(var json:JSONObject) : DialogFragment() {
    // The fragment manager re-creates the dialog through this constructor and hands back its arguments.
    constructor() : this(JSONObject())

    init {
        arguments = Bundle().apply { putString("json", json.toString()) }
    }

    lateinit var timer: CountDownTimer
    var queueCount: Int = 0
    lateinit var commonInfo1: String
    lateinit var commonInfo2: String
    lateinit var infoText: TextView


    private fun startTimer() {
        // 3000 * 60 * 5 = 900,000 ms, which is 15 minutes of one-second ticks.
        timer = object : CountDownTimer(3000 * 60 * 5, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Re-read on every tick, so the text follows the queue as it drains.
                queueCount = SaveManager.getmImgCount() + SaveManager.getmQCount()
                infoText.setText("You have $queueCount items in your queue. $commonInfo1")

                // Once the queue is empty, show the final message and stop ticking early.
                if (queueCount == 0) {
                    infoText.setText("$commonInfo2")
                    timer.cancel()
                }
            }

            override fun onFinish() {}
        }
        timer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
            try {
                // timer is lateinit and is only set when the queue was non-empty. Reading it unset
                // throws, and the catch absorbs that.
                if (timer != null) {
                    timer.cancel()
                }
            } catch (e: Exception) {
            }
        Log.i("@tag", "onDismiss from Custom dialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        json = JSONObject(requireArguments().getString("json")!!)
        // getString throws JSONException if either warning key is missing from the JSON.
        commonInfo1 = json.getString("warninginfo1")
        commonInfo2 = json.getString("warninginfo2")
        val builder = AlertDialog.Builder(activity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.long_code_warning_dialog, null)
        builder.setView(dialogView)

        val btnYes = dialogView.findViewById<TextView>(R.id.btn_re_register)
        val btnNo = dialogView.findViewById<TextView>(R.id.btn_no)
        infoText = dialogView.findViewById<TextView>(R.id.txt_info)

        btnYes.setOnClickListener {
            // Clears this app's data
            Runtime.getRuntime().exec("pm clear " + requireContext().packageName)
        }

        btnNo.setOnClickListener {
            dismiss()
        }
        // The countdown starts only when items are queued at creation. Otherwise the final message
        // shows at once.
        queueCount = SaveManager.getmImgCount() + SaveManager.getmQCount()
        if (queueCount > 0)
            startTimer()
        else
            infoText.setText("$commonInfo2")


        return builder.create()
    }
}
