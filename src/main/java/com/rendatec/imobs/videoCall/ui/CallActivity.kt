/*
 * Runs a one-to-one or group video call on top of a Jitsi Meet view. It first shows a calling or
 * ringing screen, then exchanges call-state messages with the other side through CommonUtils and
 * HttpUtility. Once both ends have joined, it swaps the content view to the conference. onCreate
 * reads the intent extras and registers three local broadcast receivers: ResponseBroadCaster for
 * call-status messages, MeetingBroadCastReceiver for Jitsi participant events, and one for
 * attachment counts. Accepting a call calls joinMeeting and then startJitsiMeet, and
 * onConferenceJoined reports this side's join. The peer's joined status, or a second participant
 * event, reveals the meeting and attaches a floating overlay with screenshot capture and an info
 * WebView. callFinish is the common exit, and the flags isOnDestroyCalledViaMyAction and
 * isCallTerminatedByRemote decide whether a cancel message is still sent from onDestroy or
 * onConferenceTerminated.
 */
package com.rendatec.imobs.videoCall.ui

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.MediaPlayer
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.facebook.react.bridge.Callback
import com.facebook.react.modules.core.PermissionListener
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.rendatec.imobs.videoCall.R
import com.rendatec.imobs.videoCall.Utils.DispositionTypes
import com.rendatec.imobs.videoCall.Utils.HttpUtility
import com.rendatec.imobs.videoCall.Utils.VideoCallResult
import com.rendatec.imobs.videoCall.dialogs.ScreenShotDialog
import com.rendatec.imobs.videoCall.services.VideoCallService
import com.sample.jitsi.model.NotificationBody
import com.sample.jitsi.model.NotificationData
import com.sample.jitsi.model.UserList
import com.sample.jitsi.utils.CommonUtils
import com.sample.jitsi.utils.Constants

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.jitsi.meet.sdk.BroadcastEvent
import org.jitsi.meet.sdk.JitsiMeetActivityDelegate
import org.jitsi.meet.sdk.JitsiMeetActivityInterface
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import org.jitsi.meet.sdk.JitsiMeetView
import org.jitsi.meet.sdk.JitsiMeetViewListener
import org.json.JSONObject

/**
 * Acts as the Jitsi host activity: it implements JitsiMeetActivityInterface for permission
 * requests, JitsiMeetViewListener for conference events, and ScreenShotDialog.ScreenShotListener
 * so the dialog can release the capture guard.
 */
class CallActivity : AppCompatActivity(), JitsiMeetActivityInterface, JitsiMeetViewListener,
    ScreenShotDialog.ScreenShotListener {

  /**
   * Ringtone player created in onCreate from the raw resource "call_ringing_tone".
   * MediaPlayer.create can return null, which is why every use is null-checked. It starts on
   * "status_call_confirmed" for single outgoing calls, stops when the meeting starts or the call
   * finishes, and is released in onDestroy.
   */
  var callingSoundMediaPlayer: MediaPlayer? = null

  lateinit var inflater: LayoutInflater
  /**
   * Guards against overlapping captures. startporjection sets it to true, and it stays true while
   * the preview dialog is open. It is cleared when no dialog could be shown, when
   * onScreenShotAction fires, or when onScreenShotClick finds the dialog gone.
   */
  var isProjectionStarted = false

  /**
   * Makes sure JitsiMeetView.join runs only once, even though startJitsiMeet can be reached from
   * the accept button, the notification accept and each "receiver_call_accepted" in a group call.
   * It also suppresses the "Call declined" toast after the meeting has started.
   */
  var meetingAlreadystarted = false
  /**
   * Set by callFinish so that a later onConferenceTerminated does not send a cancel message or
   * finish the activity a second time.
   */
  var isCallFinishCalled = false

  private var x_init_cord = 0
  private var y_init_cord = 0
  private var x_init_margin = 0
  private var y_init_margin = 0
  /**
   * True once this side has already sent its cancel or hangup message. handleReject then returns
   * immediately, and onDestroy skips sending a second cancel.
   */
  private var isOnDestroyCalledViaMyAction = false
  /**
   * These two flags decide whether the initiator or the receiver sees the info button and WebView.
   * Either one, or needScreenshot == 1, causes the floating widget to be attached and wired up.
   */
  var showInfoButtonInitiator = false
  var showInfoButtonReceiver = false
  var isPipMode = false
  /**
   * The most recently shown preview dialog. onScreenShotClick checks isVisible on it to decide
   * whether the capture guard can be released.
   */
  var screenShot: ScreenShotDialog? = null
  /**
   * Capture session granted by the user through onActivityResult with request code 100. While it
   * is null, a screenshot tap only asks for consent and captures nothing. onDestroy stops it.
   */
  var mProjection: MediaProjection? = null
  /**
   * Resolved on first use. It is only needed to build the screen-capture consent intent.
   */
  val mProjectionManager by lazy {
    getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
  }

  /**
   * Created lazily in startJitsiMeet with this activity as its listener. It becomes the content
   * view only when the peer is known to have joined, so until then the calling layout stays on
   * screen. It is left and disposed in onDestroy.
   */
  private var view: JitsiMeetView? = null
  private var screenShotLayout: ConstraintLayout? = null
  private var permissionListener: PermissionListener? = null
  private var imgScreenshot: ImageView? = null
  private var imgInfo: ImageView? = null
  /**
   * 1 shows the screenshot section of the floating widget. Any other value, including the default
   * 0, hides it.
   */
  var needScreenshot = 0
  var setAudioMuted = false
  var setVideoMuted = false
  /**
   * Target size passed to CommonUtils.getResizedBitmap. The default of 1080 applies unless the
   * "isScreenShotSize" extra overrides it.
   */
  var screenshotSize = 1080
  private var mCountView: TextView? = null
  private var txtMaximumCount: TextView? = null
  private var txtMinimumCount: TextView? = null
  private var txtMinimumLabel: TextView? = null
  private var txtHorizontalLine: TextView? = null
  /**
   * Incremented on every PARTICIPANT_JOINED event. The first event starts connectingTimer, and the
   * second reveals the meeting.
   */
  var participantsCount = 0
  /**
   * These three values are filled from the attachment-count broadcast. When attachedCountSize
   * equals maximumAttachmentSize, a screenshot tap shows a snackbar instead of capturing. A
   * minimum of 0 hides the minimum labels.
   */
  var attachedCountSize = 0
  var maximumAttachmentSize = 1
  var minimumAttachmentSize = 0
  /**
   * Built in onRequestPermissionsResult and invoked once in the next onResume, then cleared. This
   * delivers the result to Jitsi's PermissionListener only after the activity has resumed.
   */
  private var permissionsCallback: Callback? = null
  private lateinit var intentFilter: IntentFilter
  /**
   * Watchdog that runs for 30 s and ticks every 15 s. CountDownTimer ticks roughly at 30000 ms
   * remaining and again near 15000 ms, then finishes at 0. It is started when the first
   * participant event arrives while the meeting is hidden, and cancelled once the meeting is
   * shown. If nobody else appears in time, the call is ended.
   */
  var connectingTimer: CountDownTimer =
      object : CountDownTimer(
          30000L, 15000L, ) {
        override fun onTick(millisUntilFinished: Long) {
          Log.i("@tag", "FROM waiting timer " + " " + millisUntilFinished)

          // This skips the immediate first tick (about 30000 ms left), so the "Taking longer"
          // toast only appears on the second tick, near 15000 ms.
          if (millisUntilFinished < 20000) {
            Toast.makeText(this@CallActivity, "Taking longer than expected..", Toast.LENGTH_SHORT)
                .show()
          }
        }

        override fun onFinish() {
          Toast.makeText(this@CallActivity, "Unable to connect.Call disconnected!", Toast.LENGTH_SHORT)
              .show()
          callFinish()
        }
      }

  /**
   * Set when the callee declines ("out_cancel_call"). onConferenceTerminated and onDestroy then do
   * not send an "inv_cancel_call" back to a party that already ended the call.
   */
  private var isCallTerminatedByRemote = false
  var pattern: LongArray = longArrayOf(0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500)
  var meetingBroadcastReceiver: BroadcastReceiver = MeetingBroadCastReceiver()

  private val szWindow = Point()
  private var webView: WebView? = null
  /**
   * Paths of screenshots saved during this call. startporjection appends one path for each saved
   * file.
   */
  var screenShotList: ArrayList<String> = arrayListOf()
  /**
   * Pages loaded into the floating WebView; the one used depends on whether this device is the
   * receiver or the initiator. They stay empty unless the matching extra is present.
   */
  var urlInfoInitiator: String? = ""
  var urlInfoReceiver: String? = ""
  /**
   * Passed through unchanged into the VideoCallResult posted by callFinish.
   */
  var videoCallStartField: String = ""
  var videoCallEndField: String = ""
  /**
   * Height of the info WebView in dp, converted to pixels in
   * implementTouchListenerToFloatingWidgetView. The default is 500 unless the "webviewHeight"
   * extra is given.
   */
  var webViewHeight: Int = 500
  var WEBVIEW_DEFAULT_HEIGHT = 500

  /**
   * Overlay view inflated once in onCreate. It is added to the WindowManager in onStart and when
   * leaving picture-in-picture, and removed in onStop, when entering picture-in-picture and in
   * onDestroy.
   */
  var mFloatingWidgetView: View? = null
  /**
   * Parsed from the "video_call_extra_data" extra. It must be a JSON object with "source_id" and
   * "destination_id" fields, and its string form is copied into every outgoing message.
   */
  var mVideoJsonData: JSONObject? = null

  /**
   * Same value as the "meeting_room_id" extra. It is used as the Jitsi room name, copied into
   * Constants and messages, and compared against incoming busy notices.
   */
  lateinit var meetingId: String
  var mWindowManager: WindowManager? = null
  lateinit var userName: String
  lateinit var responseBroadCaster: ResponseBroadCaster
  lateinit var vibrator: Vibrator
  /**
   * This device's token from the "fcm_token" extra. It is sent in every message so the peer can
   * reply.
   */
  lateinit var myToken: String
  lateinit var room_id: String
  lateinit var meetingType: String
  /**
   * One of "outgoing", "incoming" or "incomingLatestAndroid". It selects the branch in almost
   * every method and must be read in onCreate before getIntentData, which reads it.
   */
  lateinit var incomingOutgoingStatus: String
  lateinit var destinationId: String
  lateinit var userId: String
  /**
   * Compared against "single" and "multiple". In a "multiple" call, ringing sound and remote
   * decline are handled differently.
   */
  lateinit var membersCount: String
  var inviterToken: String? = null
  /**
   * Recipients of every message built here. For outgoing calls it holds the invited users; for
   * incoming calls it holds one entry for the caller. Each message builder dereferences it with
   * !!, so it must be set before any of them run.
   */
  var userData: ArrayList<UserList>? = null
  /**
   * Stored as epoch milliseconds in string form. An empty start time means this side has not yet
   * joined the conference, which gates the first joined-status message and the outgoing reveal.
   */
  var mCallStartingTime = ""
  var mCallEndingTime = ""

  /**
   * Handles replies to the "requesting_attachment_data" request that
   * implementTouchListenerToFloatingWidgetView sends. Only the "count" status is acted on. The
   * maximum defaults to 5 and the minimum to 0 when the extras are missing.
   */
  var screenShotBroadCastReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
          when (intent?.getStringExtra("status")) {
            "count" -> {
              attachedCountSize = intent!!.getIntExtra("attached_count", 0)
              mCountView?.setText("${intent.getIntExtra("attached_count", 0)}")
              maximumAttachmentSize = intent.getIntExtra("maximum", 5)
              minimumAttachmentSize = intent.getIntExtra("minimum", 0)
              // A minimum of 0 means no lower bound applies, so the minimum count, its label and
              // the separator line are hidden. Otherwise they keep their current visibility.
              if (minimumAttachmentSize == 0) {
                txtMinimumCount?.visibility = GONE
                txtMinimumLabel?.visibility = GONE
                txtHorizontalLine?.visibility = GONE
              }
              txtMinimumCount!!.setText("$minimumAttachmentSize")
              txtMaximumCount!!.setText("$maximumAttachmentSize")
            }
            else -> {}
          }
        }
      }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
  }

  /**
   * Copies the launch extras into fields. Extras read with !! must be present, or the activity
   * fails during creation. For outgoing calls it also starts VideoCallService as a foreground
   * service with a bundle holding the call parameters. For incoming calls it builds userData from
   * the caller's name and token.
   */
  private fun getIntentData() {
    meetingType = intent.getStringExtra("meetingType")!!
    room_id = intent.getStringExtra("meeting_room_id")!!
    userName = intent.getStringExtra("userName")!!
    myToken = intent.getStringExtra("fcm_token")!!
    membersCount = intent.getStringExtra("member_count")!!
    needScreenshot = intent.getIntExtra("isScreenShot", 0)
    // If "isScreenShotSize" is absent, the current value is kept, so it stays 1080.
    screenshotSize = intent.getIntExtra("isScreenShotSize", screenshotSize)
    if (intent.hasExtra("videoCallStartField")) {
      videoCallStartField = intent.getStringExtra("videoCallStartField")!!
    }
    Log.d("TEST_S", "Start field $videoCallStartField")
    if (intent.hasExtra("videoCallEndField")) {
      videoCallEndField = intent.getStringExtra("videoCallEndField")!!
    }
    Log.d("TEST_S", "End field $videoCallEndField")
    setVideoMuted = intent.getBooleanExtra("setVideoButton", false)
    setAudioMuted = intent.getBooleanExtra("setAudioButton", false)
    showInfoButtonInitiator = intent.getBooleanExtra("showInfoInitiator", false)
    showInfoButtonReceiver = intent.getBooleanExtra("showInfoReceiver", false)
    if (intent.getStringExtra("urlInfoInitiator") != null) {
      urlInfoInitiator = intent.getStringExtra("urlInfoInitiator")
    }

    if (intent.getStringExtra("urlInfoReceiver") != null) {
      urlInfoReceiver = intent.getStringExtra("urlInfoReceiver")
    }

    webViewHeight = intent.getIntExtra("webviewHeight", WEBVIEW_DEFAULT_HEIGHT)

    val video_call_extra_data_string: String? =
        intent.getStringExtra("video_call_extra_data",)

    // org.json throws JSONException if "source_id" or "destination_id" is missing from this
    // object.
    mVideoJsonData = JSONObject(video_call_extra_data_string)
    userId = mVideoJsonData!!.getString("source_id").toString()
    destinationId = mVideoJsonData!!.getString("destination_id").toString()

    if (incomingOutgoingStatus == "outgoing") {

      // The outgoing caller passes the callee list as a serialized ArrayList<UserList>. The same
      // value is copied into the service bundle below.
      userData = intent.getSerializableExtra("user_tokens") as ArrayList<UserList>
      val intentSerive = Intent(applicationContext, VideoCallService::class.java)

      val bundle = Bundle()
      bundle.putString("meetingType", meetingType)
      bundle.putString("member_count", intent.getStringExtra("member_count"),)
      bundle.putString("meeting_room_id", room_id)
      bundle.putSerializable("user_tokens", intent.getSerializableExtra("user_tokens"),)
      bundle.putString("userName", userName)
      bundle.putString("status_io", incomingOutgoingStatus)
      bundle.putString("fcm_token", myToken)
      // Together with status_io, this marks the service start as belonging to an outgoing call.
      bundle.putString("common_service_status", "outgoing")
      bundle.putBoolean("setAudioButton", setAudioMuted)
      bundle.putBoolean("setVideoButton", setVideoMuted)
      bundle.putBoolean("showInfoReceiver", showInfoButtonReceiver,)
      bundle.putString("urlInfoReceiver", urlInfoReceiver)
      bundle.putInt("webviewHeight", webViewHeight)
      bundle.putString("source_id", userId)
      bundle.putString("destination_id", destinationId)
      bundle.putString("video_call_extra_data", mVideoJsonData.toString(),)

      intentSerive.putExtras(bundle)

      ContextCompat.startForegroundService(applicationContext, intentSerive,)
    } else if (incomingOutgoingStatus == "incoming") {

      // Replies from the callee side go only to the inviter, so userData holds a single entry
      // carrying the caller's token.
      inviterToken = intent.getStringExtra("inviterToken")!!
      userData = arrayListOf(
          UserList(
              intent.getStringExtra("userName")!!,
              inviterToken!!,
          ),
      )
    }
  }

  /**
   * The order of steps matters. status_io is read before getIntentData uses it, receivers are
   * registered before any call message can arrive, and setUi runs after userData exists because it
   * reads userData[0].
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_call)

    // resources.getIdentifier looks up the ringtone by name at runtime and returns 0 if it is
    // missing.
    callingSoundMediaPlayer =
        MediaPlayer
            .create(this, resources.getIdentifier("call_ringing_tone",
                "raw", packageName),)

    // MeetingBroadCastReceiver acts only on PARTICIPANT_JOINED. Conference joining is handled
    // through the listener method onConferenceJoined instead.
    intentFilter =
        IntentFilter().apply {
          addAction(BroadcastEvent.Type.CONFERENCE_JOINED.action)
          addAction(BroadcastEvent.Type.PARTICIPANT_JOINED.action)
          addAction(BroadcastEvent.Type.PARTICIPANT_LEFT.action)
          addAction(BroadcastEvent.Type.PARTICIPANTS_INFO_RETRIEVED.action)
        }

    mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
    getWindowManagerDefaultDisplay()
    inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
    mFloatingWidgetView = inflater.inflate(R.layout.floating_widget_layout, null)
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(meetingBroadcastReceiver, intentFilter)
    initScreenShotBroadCast()
    vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    incomingOutgoingStatus = intent.getStringExtra("status_io")!!
    responseBroadCaster = ResponseBroadCaster()
    meetingId = intent.getStringExtra("meeting_room_id")!!
    // Published globally so that other components can tell which meeting is active.
    Constants.CURRENT_MEETING_ID = meetingId
    getIntentData()
    setBroadcast()
    setUi()
    // This status means the call was already accepted before the activity opened, so the
    // caller-only userData is built here and the accept flow runs at once without showing the
    // accept button step.
    if (incomingOutgoingStatus == "incomingLatestAndroid") {
      inviterToken = intent.getStringExtra("inviterToken")!!
      userData = arrayListOf(
          UserList(
              intent.getStringExtra("userName")!!,
              inviterToken!!,
          ),
      )
      acceptButtonEvent()
    }
  }

  /**
   * Called by Jitsi when it needs runtime permissions. The listener is kept so that
   * onRequestPermissionsResult can hand the result back to it later. Camera and microphone are
   * additionally requested whenever either one is still missing.
   */
  @RequiresApi(Build.VERSION_CODES.M)
  override fun requestPermissions(
      permissions: Array<String>,
      requestCode: Int,
      listener: PermissionListener?,
  ) {
    val necessaryPermissions: Array<String> =
        arrayOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
        )

    permissionListener = listener
    requestPermissions(permissions, requestCode)

    if (!hasPermissions(*necessaryPermissions)) {
      ActivityCompat.requestPermissions(this, necessaryPermissions, requestCode)
      ActivityCompat.requestPermissions(this, arrayOf(), requestCode)
    }
  }

  private fun checkCallIsFromLatestDevice() {}

  /**
   * Captures a single frame of the screen. A VirtualDisplay mirrors the screen into an
   * ImageReader; the first frame is cropped, resized, saved under filesDir/temp_file and shown in
   * a ScreenShotDialog. The display and reader are released after that frame, so each tap builds
   * new ones.
   */
  private fun startporjection(mProjection: MediaProjection) {
    isProjectionStarted = true

    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    var displayWidth: Int
    var displayHeight: Int

    val metrics = DisplayMetrics()
    display.getMetrics(metrics)

    val screenSize = Point()
    // getRealSize includes system bars, so the capture covers the whole physical screen.
    display.getRealSize(screenSize)

    displayWidth = screenSize.x
    displayHeight = screenSize.y

    val screenDensity = metrics.densityDpi
    // RGBA_8888 uses 4 bytes per pixel, which matches the ARGB_8888 bitmap filled below through
    // copyPixelsFromBuffer.
    val imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 2,)
    val handler: Handler = Handler()

    val virtualDisplay = mProjection.createVirtualDisplay("screen-mirror", displayWidth, displayHeight, screenDensity,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
        imageReader.surface, null, handler,
    )
    imageReader.setOnImageAvailableListener({ reader ->
      // Only the first frame is needed for a screenshot.
      reader.setOnImageAvailableListener(null, handler)

      val image = reader.acquireLatestImage()
      val planes = image.planes
      val buffer = planes[0].buffer
      val pixelStride = planes[0].pixelStride
      val rowStride: Int = planes[0].rowStride
      // Rows in the buffer can be wider than the screen. For example, with a width of 1080, a
      // pixelStride of 4 and a rowStride of 4352, the padding is 4352 − 4320 = 32 bytes, so the
      // temporary bitmap is 1080 + 8 = 1088 pixels wide.
      val rowPadding: Int = rowStride - pixelStride * displayWidth
      val bitmap = Bitmap.createBitmap(
          displayWidth + rowPadding / pixelStride,
          displayHeight,
          Bitmap.Config.ARGB_8888,
      )
      bitmap.copyPixelsFromBuffer(buffer)
      image.close()
      // The virtual display and reader are single-use; releasing them here stops further frames
      // from being produced.
      virtualDisplay?.release()
      reader.close()

      // Crop off the row padding so the bitmap matches the screen width.
      val realSizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, displayWidth, bitmap.height)
      val resizedBitmap = CommonUtils.getResizedBitmap(realSizeBitmap, screenshotSize)
      bitmap.recycle()
      if (resizedBitmap != null) {
        val finalPath =
            CommonUtils.saveBitmapToDirectory(
                this@CallActivity,
                resizedBitmap,
                this@CallActivity.filesDir.path + File.separator + "temp_file",
                System.currentTimeMillis().toString(),
            )
        if (finalPath != null) {
          if (finalPath.isNotEmpty()) {
            try {
              screenShotList.add(finalPath)
              screenShot = ScreenShotDialog()
              var shouldShowDialog = screenShot!!.isVisible
              screenShot!!.isCancelable = false
              screenShot!!.setImagePreview(finalPath)
              screenShot!!.setCallActivityView(findViewById(android.R.id.content))
              // The early return keeps isProjectionStarted true while the dialog is open. The
              // dialog's onScreenShotAction callback clears it later.
              screenShot!!.show(supportFragmentManager, "ModalBottomSheet")
              return@setOnImageAvailableListener
            } catch (e: Exception) {
            }
          }
          // Reached when saving produced an empty path or showing the dialog threw. Clearing the
          // flag lets the next tap try again.
          isProjectionStarted = false
        }
      }
      isProjectionStarted = false
    }, handler,)
  }

  /**
   * Switches the calling layout into a waiting state, stops the ringtone and joins the Jitsi room
   * named roomUrl. The content view is not swapped here; that happens once the peer's joined
   * status or a second participant event arrives.
   */
  fun startJitsiMeet(roomUrl: String?) {
    stopCallingSound()
    findViewById<LinearLayout>(R.id.llStatus).visibility = GONE
    findViewById<LottieAnimationView>(R.id.txtAvatar).visibility = GONE
    findViewById<TextView>(R.id.txtName).visibility = GONE
    findViewById<LinearLayout>(R.id.llWait).visibility = VISIBLE
    findViewById<LinearLayout>(R.id.linearLayout).visibility = GONE
    findViewById<TextView>(R.id.txtWait).visibility = GONE

    // Needed when the call is answered from the lock screen, so the conference is not hidden
    // behind the keyguard.
    requestDeviceUnlock()
    if (view == null) {
      view = JitsiMeetView(this)
      view?.listener = this
    }
    if (!meetingAlreadystarted) {
      meetingAlreadystarted = true
      val userInfo = JitsiMeetUserInfo()
      // The display name comes from the "CURRENT_USER_NAME" extra, not from userName.
      userInfo.displayName = intent.getStringExtra("CURRENT_USER_NAME")
      val builder: JitsiMeetConferenceOptions.Builder =
          JitsiMeetConferenceOptions.Builder().apply {
            setUserInfo(userInfo)
            setRoom(roomUrl)
            if (meetingType == "audio") {
            }

            // Every flag set in this block is false, which strips invite, chat, recording, screen
            // sharing, tile view and similar controls from the Jitsi UI.
            setFeatureFlag("invite.enabled", false)
            setFeatureFlag("raise-hand.enabled", false)
            setFeatureFlag("recording.enabled", false)
            setFeatureFlag("live-streaming.enabled", false)
            setFeatureFlag("meeting-password.enabled", false)
            setFeatureFlag("help.enabled", false)
            setFeatureFlag("lobby-mode.enabled", false)
            setFeatureFlag("ios.screensharing.enabled", false)
            setFeatureFlag("call-integration.enabled", false)
            setFeatureFlag("chat.enabled", false)
            setFeatureFlag("meeting-name.enabled", false)
            setFeatureFlag("notifications.enabled", false)
            setFeatureFlag("fullscreen.enabled", false)
            setFeatureFlag("security-options.enabled", false)
            setFeatureFlag("android.screensharing.enabled", false)
            setFeatureFlag("tile-view.enabled", false)
            setFeatureFlag("video-share.enabled", false)
            setFeatureFlag("ios.screensharing.enabled", false)

            // The initial mute state follows the "setAudioButton" and "setVideoButton" extras read
            // in getIntentData.
            if (setAudioMuted == true) {
              setAudioMuted(true)
            } else {
              setAudioMuted(false)
            }

            if (setVideoMuted == true) {
              setVideoMuted(true)
            } else {
              setVideoMuted(false)
            }
          }

      val options = builder.build()

      view?.join(options)
    }
  }

  /**
   * From API 26 onward, this asks the system to dismiss the keyguard for this activity. Exceptions
   * are ignored so the call can proceed even if the request fails.
   */
  private fun requestDeviceUnlock() {
    try {
      val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        keyguardManager.requestDismissKeyguard(this, null)
      }
    } catch (e: Exception) {}
  }

  private fun bringAppToFront() {
    val app = application
    val frontIntent = Intent(this, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    frontIntent.putExtra("pipmode", "pipmodekill")
    app.startActivity(frontIntent)
  }

  /**
   * Tells the caller the call was accepted before joining the room, so the caller's
   * "receiver_call_accepted" handler can start its own join.
   */
  private fun acceptButtonEvent() {
    joinMeeting()
    startJitsiMeet(intent.getStringExtra("meeting_room_id"))
  }

  /**
   * Fills in the calling screen according to role and member count, and wires up the reject and
   * accept buttons. Outgoing calls hide the accept button.
   */
  private fun setUi() {
    if (incomingOutgoingStatus == "outgoing") {
      findViewById<TextView>(R.id.txtCallStatus).text = "OUTGOING CALL"
      findViewById<ImageView>(R.id.imgAccept).visibility = GONE
    } else {
      findViewById<TextView>(R.id.txtCallStatus).text = "INCOMING CALL"
    }

    findViewById<ImageView>(R.id.imgReject).setOnClickListener { handleReject() }
    if (incomingOutgoingStatus == "outgoing") {
      Constants.CURRENT_RECEIVER_USER_NAME = userData!![0].userName
      // For a group call this text is replaced below by every callee name. For example, users A
      // and B give "Calling A,B".
      findViewById<TextView>(R.id.txtName).text = "Calling ${userData!![0].userName}"
      findViewById<TextView>(R.id.txtstatus).text = "Connecting.."
      if (membersCount == "multiple") {
        findViewById<TextView>(R.id.txtCallStatus).text = "Group Calling"
        var otherParticipantsList: String = "Calling "
        for (client in 0 until userData!!.size) {
          if (client == 0) {
            otherParticipantsList += userData!![client].userName
          } else {
            otherParticipantsList += ",${userData!![client].userName}"
          }
        }
        findViewById<TextView>(R.id.txtName).text = "${otherParticipantsList}"
      }
    } else if (incomingOutgoingStatus == "incoming") {
      findViewById<TextView>(R.id.txtCallStatus).text = "INCOMING CALL"
      findViewById<TextView>(R.id.txtstatus).visibility = INVISIBLE
      findViewById<TextView>(R.id.txtName).text = intent.getStringExtra("userName").toString()
    }

    // Before accepting, this broadcasts "ongoing_event" on the
    // "notification.service.response.intent" action for the notification side to act on.
    findViewById<ImageView>(R.id.imgAccept).setOnClickListener {
      LocalBroadcastManager.getInstance(this!!).sendBroadcast(Intent("notification.service.response.intent")
              .putExtra("id_service_broadcast", "ongoing_event"),)
      acceptButtonEvent()
    }
  }

  private fun setBroadcast() {
    val intentFilter: IntentFilter =
        IntentFilter().apply {
          addAction(BroadcastEvent.Type.CONFERENCE_JOINED.action)
        }
    // Registered on the application context, and unregistered in onDestroy through that same
    // context.
    LocalBroadcastManager.getInstance(applicationContext!!).registerReceiver(
        responseBroadCaster, IntentFilter(
            "call.response.intent",
        ),
    )
  }

  /**
   * Maps "status_io" values from call-status broadcasts onto actions. The role and member count
   * decide which values are handled. Values a branch does not recognise are ignored.
   */
  inner class ResponseBroadCaster : BroadcastReceiver() {
    override fun onReceive(p0: Context?, p1: Intent?) {
      val data: String? = p1!!.getStringExtra("status_io")
      if (incomingOutgoingStatus == "outgoing") {
        if (membersCount == "single") {
          // The callee declined. The call ends for a single outgoing call; in a group call the
          // same value is ignored below.
          if (data == "out_cancel_call") {
            if (!meetingAlreadystarted) {
              Toast.makeText(p0, "Call declined", Toast.LENGTH_SHORT).show()
            }

            isCallTerminatedByRemote = true

            callFinish()
          } else if (data == "receiver_call_accepted") {
            startJitsiMeet(meetingId)
          } else if (data == "status_call_confirmed") {
            findViewById<TextView>(R.id.txtstatus).text = "Ringing.."
            startCallingSound()
          } else if (data == "hangup_detected") {
            isOnDestroyCalledViaMyAction = true
            cancelOutgoingCall()
            callFinish()
          } else if (data == "hangup_from_recent") {
            Log.i("@tag", "hangup_from_recent 1")
            handleReject()
          } else if (data == "status_busy_request") {
            // Busy notices are applied only when they belong to this meeting.
            if (meetingId == p1.getStringExtra("meeting_room_id")) {
              findViewById<TextView>(R.id.txtstatus).text = "${p1.getStringExtra("userName")} is on another call"
            }
          } else if (data == "status_destination_joined") {
            // The callee has joined. The meeting is revealed only if this side has joined too,
            // meaning mCallStartingTime is set, and only once, because Constants.isMeetingVisible
            // is shared with the participant-event path.
            if (Constants.isMeetingVisible || mCallStartingTime.isEmpty()) return
            setContentView(view)
            Constants.isMeetingVisible = true
            connectingTimer.cancel()
            if (needScreenshot == 1 ||
                  showInfoButtonInitiator == true ||
                  showInfoButtonReceiver == true) {
              implementTouchListenerToFloatingWidgetView()
            }
          }
        } else if (membersCount == "multiple") {
          // In a group call a single decline does not end the call for everyone, so this value is
          // ignored.
          if (data == "out_cancel_call") {
          } else if (data == "receiver_call_accepted") {
            Toast.makeText(p0, "${p1.getStringExtra("userName")} accepted your call", Toast.LENGTH_SHORT,).show()
            startJitsiMeet(meetingId)
          } else if (data == "status_call_confirmed") {
            findViewById<TextView>(R.id.txtstatus).text = "Ringing.."
          } else if (data == "hangup_detected") {
            isOnDestroyCalledViaMyAction = true
            cancelOutgoingCall()
            callFinish()
          } else if (data == "hangup_from_recent") {
            handleReject()
            Log.i("@tag", "hangup_from_recent 2")
          }
        }
      } else if (incomingOutgoingStatus == "incoming" ||
                    incomingOutgoingStatus == "incomingLatestAndroid") {
        // The caller cancelled before the call was answered. Nothing is sent back; the activity
        // just closes.
        if (data == "inviter_cancelled") {
          isOnDestroyCalledViaMyAction = true
          callFinish()
        } else if (data == "accept_event_from_notification") {
          acceptButtonEvent()
        } else if (data == "hangup_detected") {
          isOnDestroyCalledViaMyAction = true
          cancelIncomingCall()
          view?.leave()

          callFinish()
        } else if (data == "incoming_hangup_detect") {
          callFinish()
        } else if (data == "hangup_from_recent") {
          handleReject()
          Log.i("@tag", "hangup_from_recent 2")
        } else if (data == "status_source_joined") {
          if (Constants.isMeetingVisible) return
          connectingTimer.cancel()
          setContentView(view)
          Constants.isMeetingVisible = true
          if (needScreenshot == 1 ||
                showInfoButtonInitiator == true ||
                showInfoButtonReceiver == true) {
            implementTouchListenerToFloatingWidgetView()
          }
        }
      }
    }
  }

  /**
   * Common exit path. It stamps the end time, reports the result both through EventBus and as the
   * activity result, copies the times into Constants, leaves the conference and closes the task.
   * The flag set first makes a later onConferenceTerminated return early.
   */
  private fun callFinish() {
    isCallFinishCalled = true
    mCallEndingTime = getDate()

    val returnIntent = Intent()
    returnIntent.putExtra("startTime", mCallStartingTime)
    returnIntent.putExtra("endTime", mCallEndingTime)

    EventBus.getDefault().post(
        VideoCallResult(
            mCallStartingTime,
            mCallEndingTime,
            videoCallStartField,
            videoCallEndField,
        ),)

    Constants.VIDEO_CALL_MEETING_ID = meetingId
    Constants.VIDEO_CALL_START_TIME = mCallStartingTime
    Constants.VIDEO_CALL_END_TIME = mCallEndingTime

    view?.leave()
    setResult(RESULT_OK, returnIntent)
    stopCallingSound()
    finishAndRemoveTask()
  }

  /**
   * Returns the current time as epoch milliseconds in decimal string form, not as a formatted
   * date.
   */
  private fun getDate(): String {
    return System.currentTimeMillis().toString()
  }

  /**
   * The joined status is sent only on the first join, while mCallStartingTime is still empty. The
   * start time is then overwritten on every join, so a rejoin moves it forward.
   */
  override fun onConferenceJoined(p0: MutableMap<String, Any>?) {
    if (mCallStartingTime.length == 0) {
      sendMeetingJoinedStatus()
    }

    mCallStartingTime = getDate()
    Constants.isThisDeviceSuccessfullyJoinedInMeeting = true
  }

  /**
   * Handles the conference ending from within Jitsi. Unless callFinish already ran, it sends the
   * role's cancel message and then finishes. The outgoing cancel is skipped when the callee
   * already declined.
   */
  override fun onConferenceTerminated(p0: MutableMap<String, Any>?) {
    if (isCallFinishCalled) return

    isOnDestroyCalledViaMyAction = true
    if (incomingOutgoingStatus == "outgoing") {
      if (isCallTerminatedByRemote == false) cancelOutgoingCall()
    } else if (incomingOutgoingStatus == "incoming" ||
                  incomingOutgoingStatus == "incomingLatestAndroid") {
      cancelIncomingCall()
    }
    callFinish()
  }

  override fun onConferenceWillJoin(p0: MutableMap<String, Any>?) {
    Toast.makeText(this, "Please wait few seconds..", Toast.LENGTH_SHORT).show()
  }

  /**
   * Jitsi's delegate receives the result immediately, while the stored listener is called from
   * onResume. The listener is cleared once it returns true.
   */
  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray,
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    JitsiMeetActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    permissionsCallback =
        Callback { args ->
          if (permissionListener != null) {
            if (permissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults,)) {
              permissionListener = null
            }
          }
        }
  }

  /**
   * Receives attachment-count replies on "broadcast.attachment.response.callback.intent". The
   * registration is removed in onDestroy.
   */
  private fun initScreenShotBroadCast() {
    val intentFilter: IntentFilter =
        IntentFilter().apply {
          addAction("broadcast.attachment.response.callback.intent")
        }
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(screenShotBroadCastReceiver, intentFilter,)
  }

  /**
   * Callback from the preview dialog. Clearing the guard allows the next capture.
   */
  override fun onScreenShotAction(input: String?) {
    isProjectionStarted = false
  }

  /**
   * Loads the info page into the floating WebView. The WebViewClient keeps link navigation inside
   * the WebView. Callers check the URL for null before calling, because of the !! here.
   */
  private fun addWebViewWidget(url: String?) {
    webView?.clearCache(true)
    webView?.loadUrl(url!!)
    webView?.settings?.javaScriptEnabled = true
    webView?.webViewClient = WebViewClient()
  }

  /**
   * Attaches the overlay each time the activity becomes visible, pairing with its removal in
   * onStop. It is only attached when the screenshot or info features are enabled.
   */
  override fun onStart() {
    super.onStart()
    if (needScreenshot == 1 ||
          showInfoButtonInitiator == true ||
          showInfoButtonReceiver == true) {
      addScreenShotWidget()
    }
  }

  override fun onResume() {
    super.onResume()
    JitsiMeetActivityDelegate.onHostResume(this)

    if (permissionsCallback != null) {
      permissionsCallback!!.invoke()
      permissionsCallback = null
    }
  }

  /**
   * Pauses the Jitsi host and removes the overlay so it does not float over other apps.
   */
  override fun onStop() {
    super.onStop()
    JitsiMeetActivityDelegate.onHostPause(this)
    if (mFloatingWidgetView != null) removeScreenShotWidget()
  }

  /**
   * Converts 25 dp to pixels, rounding up. For example, at density 2.75 this gives ceil(68.75) =
   * 69.
   */
  private fun getStatusBarHeight(): Int {
      return Math.ceil(25.0 * applicationContext.getResources()
          .getDisplayMetrics().density).toInt()
  }

  /**
   * Stores the default display size in szWindow. Before API 13 the deprecated width and height
   * getters are used instead of getSize.
   */
  private fun getWindowManagerDefaultDisplay() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      mWindowManager!!.defaultDisplay.getSize(szWindow)
    } else {
      val w: Int = mWindowManager!!.defaultDisplay.width
      val h: Int = mWindowManager!!.defaultDisplay.height
      szWindow.set(w, h)
    }
  }

  /**
   * Builds a call invitation with status_io "incoming" addressed to every token in userData, and
   * sends it through sendRemoteMessage instead of the POST path.
   */
  private fun initiateMeeting() {
    val idtList: ArrayList<String> = ArrayList<String>()
    userData!!.forEach { user -> idtList.add(user.token) }

    val data =
        NotificationBody(
            registration_ids = idtList,
            data =
                NotificationData(
                    title = "Incoming call from $userName",
                    body = "Tap to open call",
                    meeting_type = meetingType,
                    userName = userName,
                    fcm_token = myToken,
                    meeting_room_id = meetingId,
                    status_io = "incoming",
                    member_count = membersCount,
                    source_id = userId,
                    destination_id = destinationId,
                    video_call_extra_data = mVideoJsonData.toString(),
                ),
        )

    sendRemoteMessage(data, "outgoing")
  }

  /**
   * Tells the caller this device accepted the call. It sends "receiver_call_accepted" with the
   * ACCEPT disposition.
   */
  private fun joinMeeting() {
    val idtList: ArrayList<String> = ArrayList<String>()
    userData!!.forEach { user -> idtList.add(user.token) }

    val data =
        NotificationBody(
            registration_ids = idtList,
            data =
                NotificationData(
                    title = "$userName accepted your call",
                    body = "Tap to open call",
                    meeting_type = meetingType,
                    userName = userName,
                    fcm_token = myToken,
                    meeting_room_id = meetingId,
                    status_io = "receiver_call_accepted",
                    member_count = membersCount,
                    source_id = userId,
                    destination_id = destinationId,
                    video_call_extra_data = mVideoJsonData.toString(),
                ),
        )

    sendRemoteMessageV2(
        data = data,
        bundle = intent.extras!!,
        dispositionID = DispositionTypes.ACCEPT.id,
    )
  }

  /**
   * Announces this side's join with a role-specific status: the caller sends
   * "status_source_joined" and the callee sends "status_destination_joined". These are the values
   * the peer's ResponseBroadCaster waits for before revealing the meeting. Any other role sends
   * nothing.
   */
  private fun sendMeetingJoinedStatus() {
    val idtList: ArrayList<String> = ArrayList<String>()
    userData!!.forEach { user -> idtList.add(user.token) }

    var data: NotificationBody? = null

    if (incomingOutgoingStatus == "outgoing") {

      Log.i("@tag", "initiator_joined")
      data =
          NotificationBody(
              registration_ids = idtList,
              data =
                  NotificationData(
                      title = "Call with $userName is cancelled",
                      body = "",
                      meeting_type = meetingType,
                      userName = userName,
                      fcm_token = myToken,
                      meeting_room_id = meetingId,
                      status_io = "status_source_joined",
                      member_count = membersCount,
                      source_id = userId,
                      destination_id = destinationId,
                      video_call_extra_data = mVideoJsonData.toString(),
                  ),
          )

      sendRemoteMessageV2(
          data = data,
          bundle = intent.extras!!,
          dispositionID = DispositionTypes.JOINED.id,
      )
    } else if (incomingOutgoingStatus == "incoming" ||
                  incomingOutgoingStatus == "incomingLatestAndroid") {

      Log.i("@tag", "receiver_joined")

      data =
          NotificationBody(
              registration_ids = idtList,
              data =
                  NotificationData(
                      title = ("").toString(),
                      body = "",
                      meeting_type = meetingType,
                      userName = userName,
                      fcm_token = myToken,
                      meeting_room_id = meetingId,
                      status_io = "status_destination_joined",
                      member_count = membersCount,
                      source_id = userId,
                      destination_id = destinationId,
                      video_call_extra_data = mVideoJsonData.toString(),
                  ),
          )
      sendRemoteMessageV2(
          data = data,
          bundle = intent.extras!!,
          dispositionID = DispositionTypes.JOINED.id,
      )
    }
  }

  /**
   * Serialises the body to JSON with Gson and hands it to CommonUtils for delivery. The type
   * argument is not used.
   */
  private fun sendRemoteMessage(data: NotificationBody, type: String) {
    CommonUtils.send_FCM_Notification(Gson().toJson(data))
  }

  /**
   * Builds POST parameters from the body, the launch extras and a disposition id, then posts them
   * to the URL stored under "submitDataApi". Any exception is caught and logged, so a failed
   * report never interrupts the call flow.
   */
  private fun sendRemoteMessageV2(data: NotificationBody, bundle: Bundle, dispositionID: Int) {
    try {

      var params = CommonUtils.generatePostData(data, bundle, dispositionID)
      HttpUtility.newRequest(
          params!!.getString("submitDataApi"), HttpUtility.METHOD_POST,
          null, params, data, null,
      )

    } catch (e: Exception) {
      Log.i("@tag", "joinMeeting exc" + e)
      e.printStackTrace()
    }
  }

  /**
   * Returns false at the first permission not granted, and true when all are granted or when none
   * are passed.
   */
  fun hasPermissions(vararg permissions: String): Boolean {
    for (permission in permissions) if (ContextCompat.checkSelfPermission(this,
            permission,
        ) != PackageManager.PERMISSION_GRANTED) {
      return false
    }
    return true
  }

  fun screenShot(view: View): Bitmap? {
    val rootView = window.decorView.rootView
    rootView!!.isDrawingCacheEnabled = true
    Bitmap.createBitmap(rootView.getDrawingCache())
    return rootView.getDrawingCache()
  }

  /**
   * Back does not leave the call; it moves the conference into picture-in-picture.
   */
  override fun onBackPressed() {
    view?.enterPictureInPicture()
  }

  /**
   * Pressing Home or switching apps during the call also enters picture-in-picture.
   */
  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    view?.enterPictureInPicture()
  }

  /**
   * When leaving picture-in-picture, the activity is brought forward again and the overlay is
   * restored. When entering it, the overlay is removed so it does not cover the small window.
   */
  public override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean,) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode,)
    isPipMode = isInPictureInPictureMode
    if (!isInPictureInPictureMode) {

      application.startActivity(
          Intent(this, CallActivity::class.java)
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      if (!mFloatingWidgetView!!.isShown && mFloatingWidgetView != null) {
        addScreenShotWidget()
      }
    } else if (isInPictureInPictureMode == true) {
      if (mFloatingWidgetView!!.isShown && mFloatingWidgetView != null) {
        removeScreenShotWidget()
      }
    }
  }

  /**
   * Looks up the overlay's controls, sizes the WebView, shows only the sections enabled by the
   * extras and sets the click handlers. It then asks for the attachment counts, and the reply
   * arrives in screenShotBroadCastReceiver. It runs each time the meeting is revealed, guarded by
   * Constants.isMeetingVisible.
   */
  private fun implementTouchListenerToFloatingWidgetView() {
    mCountView =
        mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.sc_count_view,)
    txtMinimumCount = mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.txtMinimumCount,)
    txtMaximumCount = mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.txtMaximumCount,)
    txtMinimumLabel = mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.txtMinLabel,)
    txtHorizontalLine = mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.txtHorizontalLine,)
    imgScreenshot =
        mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.image_collapsed,)
    imgInfo =
        mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.icWebViewIcon,)
    webView = mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.nativeWebView,)
    screenShotLayout =
        mFloatingWidgetView?.findViewById<View>(R.id.root_layout)!!.findViewById(R.id.screenShotLayout,)

    // Converts webViewHeight from dp to px.
    val params =
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            CommonUtils.dpToPx(webViewHeight, this@CallActivity,),
        )
    // The 20 dp top margin and the BELOW rule place the WebView beneath the info icon.
    params.setMargins(
        0,
        CommonUtils.dpToPx(20, this@CallActivity),
        0,
        0,
    )
    params.addRule(RelativeLayout.BELOW, R.id.icWebViewIcon)
    webView?.layoutParams = params

    txtMaximumCount?.setText("$maximumAttachmentSize")

    if (needScreenshot == 1) {
      screenShotLayout?.visibility = View.VISIBLE
    }

    // The receiver's URL is used for both incoming statuses; the initiator's URL is used
    // otherwise.
    if (incomingOutgoingStatus == "incomingLatestAndroid" ||
          incomingOutgoingStatus == "incoming") {
      if (showInfoButtonReceiver == true) {
        imgInfo?.visibility = View.VISIBLE
        if (urlInfoReceiver != null) {
          addWebViewWidget(urlInfoReceiver)
        }
      }
    } else {
      if (showInfoButtonInitiator == true) {
        imgInfo?.visibility = View.VISIBLE
        if (urlInfoInitiator != null) {
          addWebViewWidget(urlInfoInitiator)
        }
      }
    }

    // The info icon shows and hides the WebView each time it is tapped.
    imgInfo!!.setOnClickListener {
      if (webView!!.visibility == View.VISIBLE) {
        webView!!.visibility = View.GONE
      } else {
        webView!!.visibility = View.VISIBLE
      }
    }

    imgScreenshot!!.setOnClickListener {
      onScreenShotClick()
    }

    val iBroadcast =
        Intent("broadcast.attachment.response.intent").apply {
          putExtra("status", "requesting_attachment_data",)
        }

    LocalBroadcastManager.getInstance(this).sendBroadcast(iBroadcast)
  }

  /**
   * There are three outcomes. With no capture session, the user is asked for consent. At the
   * attachment limit, a red snackbar is shown. Otherwise a capture starts unless one is already
   * running. If starting the capture throws, the guard is cleared and consent is requested again.
   */
  private fun onScreenShotClick() {
    if (mProjection != null) {
      if (attachedCountSize == maximumAttachmentSize) {
        val s: Snackbar =
            Snackbar.make(findViewById(android.R.id.content),
                "Maximum number of attachments allowed is $maximumAttachmentSize", Snackbar.LENGTH_LONG,)

        s.view.setBackgroundColor(Color.parseColor("#c62828"))
        s.show()
      } else {
        try {
          if (!isProjectionStarted) {
            startporjection(mProjection!!)
            return
          }
        } catch (e: Exception) {
          isProjectionStarted = false
          startActivityForResult(mProjectionManager.createScreenCaptureIntent(),
              100,
          )
          return
        }
        try {
          // If the previous preview dialog is no longer visible, the guard is released so the next
          // tap can capture.
          if (!screenShot?.isVisible!!) isProjectionStarted = false
        } catch (e: Exception) {
        }
      }
    } else {
      startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 100,)
    }
  }

  private fun onScreenShotLongClick() {}

  /**
   * Forwards results to Jitsi first. A successful request 100 stores the capture session, but does
   * not take a screenshot; the user must tap again.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?,) {
    super.onActivityResult(requestCode, resultCode, data)
    JitsiMeetActivityDelegate.onActivityResult(this, requestCode, resultCode, data)

    if (resultCode != RESULT_OK || requestCode != 100) {
    } else {
      val mProjectionManager =
          getSystemService(
              Context.MEDIA_PROJECTION_SERVICE,
          )
              as MediaProjectionManager
      mProjection =
          mProjectionManager?.getMediaProjection(
              resultCode,
              data!!,
          )

      Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * Final cleanup. If no explicit action already sent a cancel, one is sent for the role. It then
   * removes the overlay, stops the service, cancels the vibrator and timer, releases the Jitsi
   * view, capture and player, and unregisters all three receivers.
   */
  override fun onDestroy() {
    super.onDestroy()
    Log.i("@tag", "onDestroy from video call")

    VideoCallService.isRunning = false

    if (!isOnDestroyCalledViaMyAction) {
      if (incomingOutgoingStatus == "outgoing") {
        if (isCallTerminatedByRemote == false) cancelOutgoingCall()
      } else if (incomingOutgoingStatus == "incoming" ||
                    incomingOutgoingStatus == "incomingLatestAndroid") {
        cancelIncomingCall()
      }
    }

    if (mFloatingWidgetView != null) removeScreenShotWidget()
    cancelNotification()
    try {
      vibrator.cancel()
      connectingTimer.cancel()
    } catch (ex: Exception) {}

    view?.leave()
    view?.dispose()
    mProjection?.stop()
    mProjection = null
    callingSoundMediaPlayer?.release()
    callingSoundMediaPlayer = null
    JitsiMeetActivityDelegate.onHostDestroy(this)
    LocalBroadcastManager.getInstance(applicationContext!!)
        .unregisterReceiver(responseBroadCaster)
    LocalBroadcastManager.getInstance(this)
        .unregisterReceiver(meetingBroadcastReceiver)
    LocalBroadcastManager.getInstance(this!!)
        .unregisterReceiver(screenShotBroadCastReceiver)
    try {
      finishAndRemoveTask()
    } catch (e: Exception) {
      Log.i("@tag", "finishAndRemoveTask from onDestroy " + e)
    }
  }

  /**
   * Exceptions from addView, for example when the view is already attached, are ignored. This lets
   * onStart and the picture-in-picture handler call it repeatedly.
   */
  private fun addScreenShotWidget() {
    try {
      mWindowManager!!.addView(mFloatingWidgetView, getWidgetParams())
    } catch (e: Exception) {}
  }

  private fun removeScreenShotWidget() {
    try {
      mWindowManager?.removeView(mFloatingWidgetView)
    } catch (e: Exception) {}
  }

  /**
   * Uses TYPE_PHONE before API 26 and TYPE_APPLICATION_OVERLAY from API 26 onward.
   * FLAG_NOT_FOCUSABLE keeps key input with the activity. The overlay is anchored at the top left,
   * 100 px down.
   */
  private fun getWidgetParams(): WindowManager.LayoutParams {
    var params: WindowManager.LayoutParams
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      params =
          WindowManager.LayoutParams(
              WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT,
          )
    } else {
      params =
          WindowManager.LayoutParams(
              WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT,
          )
    }
    params.gravity = Gravity.TOP or Gravity.LEFT
    params.x = 0
    params.y = 100
    return params
  }

  /**
   * Ends the call on a user reject or a hangup from recents, sending the role's cancel message
   * only once. Unknown roles return without finishing.
   */
  private fun handleReject() {
    if (isOnDestroyCalledViaMyAction)
        return
    if (incomingOutgoingStatus == "outgoing") {
      isOnDestroyCalledViaMyAction = true
      cancelNotification()
      cancelOutgoingCall()
    } else if (incomingOutgoingStatus == "incoming" ||
                  incomingOutgoingStatus == "incomingLatestAndroid") {
      isOnDestroyCalledViaMyAction = true
      cancelNotification()
      cancelIncomingCall()
    } else {
      return
    }
    callFinish()
  }

  /**
   * Sends "out_cancel_call" to the caller with the REJECT disposition. This is the value the
   * caller's ResponseBroadCaster treats as a decline.
   */
  private fun cancelIncomingCall() {
    val idtList: ArrayList<String> = ArrayList<String>()
    userData!!.forEach { user -> idtList.add(user.token) }

    val data =
        NotificationBody(
            registration_ids = idtList,
            data =
                NotificationData(
                    title = "$userName is not available to take call",
                    body = "",
                    meeting_type = meetingType,
                    userName = userName,
                    fcm_token = myToken,
                    meeting_room_id = meetingId,
                    status_io = "out_cancel_call",
                    member_count = membersCount,
                    source_id = userId,
                    destination_id = destinationId,
                    video_call_extra_data = mVideoJsonData.toString(),
                ),
        )

    sendRemoteMessageV2(
        data = data,
        bundle = intent.extras!!,
        dispositionID = DispositionTypes.REJECT.id,
    )
  }

  /**
   * Sends "inv_cancel_call" to every callee with the REJECT disposition.
   */
  private fun cancelOutgoingCall() {
    val idtList: ArrayList<String> = ArrayList<String>()
    userData!!.forEach { user -> idtList.add(user.token) }
    val data =
        NotificationBody(
            registration_ids = idtList,
            data =
                NotificationData(
                    title = "Call with $userName is cancelled",
                    body = "",
                    meeting_type = meetingType,
                    userName = userName,
                    fcm_token = myToken,
                    meeting_room_id = meetingId,
                    status_io = "inv_cancel_call",
                    member_count = membersCount,
                    source_id = userId,
                    destination_id = destinationId,
                    video_call_extra_data = mVideoJsonData.toString(),
                ),
        )

    sendRemoteMessageV2(
        data = data,
        bundle = intent.extras!!,
        dispositionID = DispositionTypes.REJECT.id,
    )
  }

  /**
   * Stops VideoCallService; failures are logged and do not interrupt the caller.
   */
  private fun cancelNotification() {
    try {
      Log.i("@tag", "cancelNotification")
      stopService(Intent(this, VideoCallService::class.java))
    } catch (exc: java.lang.Exception) {
      Log.i("@tag", "cancelNotification " + exc)
      exc.printStackTrace()
    }
  }

  /**
   * Reveals the meeting when a second PARTICIPANT_JOINED event arrives. On the first event it
   * starts connectingTimer, so the call ends if no one else appears within 30 s.
   * Constants.isMeetingVisible prevents a second reveal.
   */
  inner class MeetingBroadCastReceiver : BroadcastReceiver() {
    override fun onReceive(p0: Context?, intent: Intent?) {
      val action = intent?.action
      if (action == BroadcastEvent.Type.PARTICIPANT_JOINED.action) {
        participantsCount++
        if (participantsCount > 1) {
          if (!Constants.isMeetingVisible) {
            Constants.isMeetingVisible = true
            connectingTimer.cancel()
            setContentView(view)

            if (needScreenshot == 1 ||
                  showInfoButtonInitiator == true ||
                  showInfoButtonReceiver == true) {
              implementTouchListenerToFloatingWidgetView()
            }
          }
        } else {
          if (!Constants.isMeetingVisible) {
            connectingTimer.start()
          }
        }
      } else if (action == BroadcastEvent.Type.PARTICIPANTS_INFO_RETRIEVED.action) {
        Log.i("@tag", "PARTICIPANTS_INFO_RETRIEVED" + " " + intent!!.data)
      } else if (action == BroadcastEvent.Type.PARTICIPANT_LEFT.action) {
        if (incomingOutgoingStatus == "outgoing" ||
              incomingOutgoingStatus == "incoming") {
        } else if (incomingOutgoingStatus == "incomingLatestAndroid") {
        }
      }
    }
  }

  /**
   * Starts the ringback tone if the player could be created.
   */
  private fun startCallingSound() {
    if (callingSoundMediaPlayer != null) callingSoundMediaPlayer?.start()
  }

  private fun stopCallingSound() {
    if (callingSoundMediaPlayer != null) callingSoundMediaPlayer?.stop()
  }
}
