package com.rendatec.imobs.core.authentication

import android.app.AlertDialog
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.rendatec.imobs.core.R
import com.rendatec.imobs.core.data.CacheManager
import com.rendatec.imobs.core.data.SaveManager
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class SimAuthFragment : DialogFragment() {

    lateinit  var builder: AlertDialog.Builder
    lateinit var jsonObject: JSONObject
    var authData: String = ""
    lateinit var cacheManager: CacheManager
    var queueCount: Int = 0
    lateinit var infoText : TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot dismiss this screen.
        isCancelable = false
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen)

        cacheManager = CacheManager.GetInstance(context)
        authData = cacheManager.GetSystemSettings(false).simauthcontent

        // Throws JSONException if simauthcontent is not valid JSON, which stops the fragment in
        // onCreate.
        jsonObject = JSONObject(authData)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sim_auth, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The dialog is non-null only when this fragment is shown as a dialog. Its window is then
        // stretched to fill the screen.
        if (dialog != null){
            val window: Window = dialog!!.window!!
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        builder = AlertDialog.Builder(requireContext())

        queueCount = SaveManager.getmImgCount() + SaveManager.getmQCount()

        // Each optional field is shown only when its key exists and is non-empty. Otherwise the
        // view keeps its visibility from the layout.
        if (jsonObject.has("title")){
            val txt = jsonObject.getString("title")

            if (txt.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.authTitle).setText(txt)
                requireView().findViewById<TextView>(R.id.authTitle).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.authImage).visibility = View.VISIBLE
            }

        }
        if (jsonObject.has("content")){
            val txt = jsonObject.getString("content")

            if (txt.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.authContent).setText(txt)
                requireView().findViewById<TextView>(R.id.authContent).visibility = View.VISIBLE
            }
        }
        if (jsonObject.has("info")){
            val txt = jsonObject.getString("info")

            if (txt.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.authInfo).setText(txt)
                requireView().findViewById<TextView>(R.id.authInfo).visibility = View.VISIBLE
            }
        }
        if (jsonObject.has("button")){
            val txt = jsonObject.getString("button")
            if (txt.isNotEmpty()) {
                requireView().findViewById<Button>(R.id.authButton).text = jsonObject.getString("button")
                requireView().findViewById<Button>(R.id.authButton).visibility = View.VISIBLE
            }
        }
        if (jsonObject.has("contactinfo")){
            val txt = jsonObject.getString("contactinfo")

            if (txt.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llContact).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.authContactInfo).text =
                    jsonObject.getString("contactinfo")
            }
        }

        if (jsonObject.has("htmlInfo")){
            val txt = jsonObject.getString("htmlInfo")

            if (txt.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.authHtmlInfo).visibility = View.VISIBLE
                val info = jsonObject.getString("htmlInfo")
                // API 24 and above takes an explicit compact HTML mode. Older versions only offer
                // the single-argument fromHtml.
                requireView().findViewById<TextView>(R.id.authHtmlInfo).setText(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        info,
                        Html.FROM_HTML_MODE_COMPACT
                    ) else Html.fromHtml(info)
                )
            }
        }

        // The listener is attached even when the button stays hidden because "button" is absent or
        // empty.
        requireView().findViewById<Button>(R.id.authButton).setOnClickListener {
            showAlertDialog()
        }
    }

    private fun showAlertDialog() {
        // The same JSON must also carry warninginfo1 and warninginfo2, which the warning dialog
        // reads. Using the child manager ties that dialog to this fragment's lifecycle.
        LongCodeWarningDialog(jsonObject).show(childFragmentManager, "dialog")
    }

    private fun startTimer() {
        object : CountDownTimer(3000 * 60 * 5, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.i("@tag", "Queue count ${queueCount}")
                queueCount++
                infoText.setText("You have $queueCount files in your queue")
            }

            override fun onFinish() {}
        }.start()
    }

    companion object {

        @JvmStatic
        fun newInstance() = SimAuthFragment()
    }
}
