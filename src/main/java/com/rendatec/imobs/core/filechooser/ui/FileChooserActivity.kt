/*
 * Lets the user collect attachment files from the camera or a system content picker, shows them in
 * a grid, and returns their paths and tags to the caller. onCreate reads limits and seed lists
 * from the launching Intent, appends any list saved earlier for the same field id, and hands
 * copiedFileList and copiedTagList to FileChooserAdapter. Picked or captured files are checked,
 * copied into app storage and added through adapter.addUri, and updateStatus then refreshes the
 * count. doneEvent checks the count against the limits, saves the lists to a per-field file and
 * finishes with them as the result.
 */
package com.rendatec.imobs.core.filechooser.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rendatec.imobs.core.ControlBuilder
import com.rendatec.imobs.core.IMobiApp
import com.rendatec.imobs.core.Log.Logger
import com.rendatec.imobs.core.R
import com.rendatec.imobs.core.Util.FileUtil
import com.rendatec.imobs.core.Util.Utility
import com.rendatec.imobs.core.filechooser.adapter.FileChooserAdapter
import com.rendatec.imobs.core.filechooser.listener.AttachmentListener
import com.rendatec.imobs.core.filechooser.model.AttachmentModelList
import com.rendatec.imobs.core.ui.CameraFinalActivity
import com.rendatec.imobs.core.ui.CameraXActivity
import com.rendatec.imobs.core.utility
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale

/**
 * Acts as click listener for its own buttons and as AttachmentListener for the adapter's item and
 * delete callbacks.
 */
class FileChooserActivity : AppCompatActivity(), View.OnClickListener ,AttachmentListener {
    val GALLERY_REQUEST_CODE = 100
    val CAMERA_REQUEST_CODE = 101
    /**
     * Byte limit for a single picked file, replaced in onCreate by the "filesize" extra times
     * 1024; for example filesize 2048 gives 2,097,152 bytes.
     */
    var maximumFileSize: Long = 1*1024
    /**
     * When 1, onResume hides every add control and the value is passed on to the adapter.
     */
    var isVideoLinked =0
    val STATE_URI_FILE="uriState"
    /**
     * Used with fieldId appended as the name of the saved state file, so each field keeps its own
     * saved list.
     */
    val STATE_COPIED_FILE="copiedState"
    val STATE_COMMON_FILE="attachmentState"
    private var uriFileList: ArrayList<Uri> = ArrayList()
    /**
     * Paths currently chosen; this list instance is given to the adapter, and its size drives the
     * limit checks, the counter and the result.
     */
    private var copiedFileList: ArrayList<String> = ArrayList()
    /**
     * Tags kept alongside copiedFileList and returned as "tagList".
     */
    private var copiedTagList: ArrayList<String> = ArrayList()
    var allowedExtensions:Array<String> = arrayOf()
    var screenShotList: ArrayList<String> = ArrayList()
    var tagList: ArrayList<String> = ArrayList()
    var maxAttachments:Int=0
    var minAttachments:Int=0
    /**
     * 3 shows separate gallery and camera buttons, 2 makes the add button open the camera, and any
     * other value makes it open the content picker.
     */
    var source_type = 0
    lateinit var fieldId: String
    lateinit var adapter: FileChooserAdapter
    /**
     * Passed to the camera activity as "width" and "height"; the width also scales a bitmap
     * capture in onActivityResult.
     */
    private var mImageWidth = 480
    private var mImageHeight = 640
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utility.isExternalWindow=true
        setContentView(R.layout.activity_file_chooser)
        findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_done).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fab_gallery).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fab_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_back).setOnClickListener(this)

        isVideoLinked=intent.getIntExtra("isVideoCallLinked",0)
        maxAttachments=intent.getIntExtra("max_count",5)
        minAttachments=intent.getIntExtra("min_count",0)
        // The extra is in kilobytes; the default of 1024 gives 1,048,576 bytes.
        maximumFileSize = (1024 * intent.getIntExtra("filesize",1024)).toLong()
        // The non-null assertions make "screenShotList", "tagList", "fieldid" and "extensions"
        // required extras; a missing one throws a NullPointerException here.
        screenShotList=intent.getStringArrayListExtra("screenShotList")!!
        tagList=intent.getStringArrayListExtra("tagList")!!
        // The seed lists are copied before populateData runs, so seeded entries come first and
        // saved entries follow.
        copiedTagList.addAll(tagList)
        copiedFileList.addAll(screenShotList)
        fieldId=intent.getStringExtra("fieldid")!!
        allowedExtensions=intent.getStringArrayExtra("extensions")!!
        findViewById<TextView>(R.id.txtTitle).text=intent.getStringExtra("label")
        mImageWidth = intent.getIntExtra("width",480)
        mImageHeight = intent.getIntExtra("height",640)
        source_type = intent.getIntExtra("source_type",1)
        populateData()

        // Created after populateData so the grid starts with both the seeded and the restored
        // entries.
        adapter= FileChooserAdapter(copiedFileList,this,this,copiedTagList,isVideoLinked)
        findViewById<GridView>(R.id.gridView).adapter = adapter
        updateStatus()
    }
    /**
     * True only when the "camerax" preference equals "true" ignoring case; an empty value or any
     * exception while reading gives false.
     */
    private fun UseCameraX():Boolean{
        var ret = false
        try {
            val useLegacyCamera = utility.ReadPreferences("camerax", applicationContext)
            if (useLegacyCamera.isNotEmpty()) {
                if (useLegacyCamera.lowercase(Locale.getDefault()) == "true")
                    ret = true
            }
        }
        catch (ex:Exception){
            Logger.error(ex)
        }

        return ret
    }
    /**
     * Same rule as UseCameraX, applied to the "legacycamera" preference.
     */
    private fun UseLegacyCamera():Boolean{
        var ret = false
        try {
            val useLegacyCamera = utility.ReadPreferences("legacycamera", applicationContext)
            if (useLegacyCamera.isNotEmpty()) {
                if (useLegacyCamera.lowercase(Locale.getDefault()) == "true")
                    ret = true
            }
        }
        catch (ex:Exception){
            Logger.error(ex)
        }

        return ret
    }
    private fun StartCameraForImage(){
        // Without every camera permission it asks for them and returns; the camera opens only on a
        // later call once they are granted.
        if (!hasPermissionsGranted(ControlBuilder.CAMERA_PERMISSIONS)) {
            requestCameraPermissions();
            return;
        }
        var activityForCam: Class<*> = CameraXActivity::class.java
        // On API 28 and above CameraFinalActivity is used unless the CameraX preference is set; on
        // API 27 and below CameraXActivity is always used.
        if (Build.VERSION.SDK_INT > 27) {
            if (!UseCameraX())
                activityForCam = CameraFinalActivity::class.java
        }
        val i = Intent()
        i.setClass(this,activityForCam)
        i.putExtra("width", mImageWidth)
        i.putExtra("height", mImageHeight)
        startActivityForResult(i, CAMERA_REQUEST_CODE);
    }

    private fun dispatchIntentForGallery() {
                Utility.isExternalWindow=true
                val intent = Intent()
                // Any MIME type may be picked; the extension and size checks happen afterwards in
                // onActivityResult.
                intent.type = "*/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(intent, GALLERY_REQUEST_CODE)
            }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any successful result that carries a data Uri goes through the file checks, whichever
        // request produced it.
        if (resultCode == RESULT_OK && data != null && data.data != null) {
            val path = baseContext.filesDir.path + File.separator + "temp_file"
            // With an empty allowedExtensions these loops never run, so no extension check applies
            // and only the size check remains.
            for (pdf in allowedExtensions) {
                val ext = FileUtil.getFileExtensionFromUri(data.data!!, this)
                if (ext == null || ext.isEmpty()) {
                    showMinMaxDialog("not-support")
                    return
                }
                for (file in allowedExtensions) {
                    val extoption = FileUtil.getFileExtensionFromUri(data.data!!, this)
                    if (extoption == null || extoption.isEmpty() ){
                        showMinMaxDialog("not-support")
                        return
                    }
                    var ret = false
                    for (f in allowedExtensions) {
                        // A substring match: with allowed ["jpg","png"], "png" is accepted and
                        // "gif" leads to the "not-allow" dialog naming "gif".
                        if (extoption.contains(f))
                            ret = true
                    }
                    if (!ret) {
                        showMinMaxDialog("not-allow", extoption)
                        return
                    }
                }
            }
            if (FileUtil.getFileSizeFromUri(data.data!!, this) > maximumFileSize) {
                showMinMaxDialog("maxsize")
                return
            }
            // Copies the content into filesDir/temp_file; an empty path means the copy did not
            // happen, so nothing is added and updateStatus is skipped.
            val responseFilePath = FileUtil.copyUriToFileDirectory(this, path, data.data!!)
            if (responseFilePath.isEmpty()) {
                return
            }
            adapter.addUri(responseFilePath)
        } else {
            // Without a data Uri, only a successful camera result continues; the camera activity
            // must then return an Intent, since data is asserted non-null below.
            if (resultCode != RESULT_OK || requestCode != CAMERA_REQUEST_CODE) {
                return
            }

            Log.d("TEST_S", "Camera result")
            val version = data!!.getStringExtra("version")
            var capturedFile: String? = null
            // When the "CAMERA_CAPTURE_MOD" preference is "1" or the camera reports version "x",
            // the file path comes from the "imagePath" extra; otherwise the bitmap held by
            // IMobiApp is saved to a file.
            val savedPath: String = if (utility.ReadPreferences("CAMERA_CAPTURE_MOD", applicationContext) == "1" || version != null && version == "x") {
                capturedFile=if (utility.ReadPreferences("CAMERA_CAPTURE_MOD", applicationContext) == "1" || version != null && version == "x") {
                    data.getStringExtra("imagePath")
                } else {
                    return
                }
                if (capturedFile==null || capturedFile.isEmpty()){
                    return
                }
                capturedFile
            } else {
                val app = IMobiApp.GetInstance()
                val orgBitmap = app.getmCapturedImage()
                // The shared bitmap is cleared once taken, so a later capture cannot pick up the
                // same image.
                app.setmCapturedImage(null)
                capturedFile=FileUtil.saveImageToTempDirectory(applicationContext, orgBitmap, mImageWidth)
                if (capturedFile.isEmpty()){
                    return
                }
                capturedFile

            }
            Log.d("TEST_S", savedPath)
            adapter.addUri(savedPath)
        }
        updateStatus()
    }


    override fun onResume() {
        super.onResume()
        // Visibility is set on every resume, and the video-linked check runs after it so that it
        // overrides the source_type layout.
        if (source_type==3){
            findViewById<FloatingActionButton>(R.id.fab_add).visibility=View.INVISIBLE
            findViewById<LinearLayout>(R.id.fab_gallery).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.fab_camera).visibility=View.VISIBLE
        }else{
            findViewById<FloatingActionButton>(R.id.fab_add).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.fab_gallery).visibility=View.INVISIBLE
            findViewById<LinearLayout>(R.id.fab_camera).visibility=View.INVISIBLE
        }
        if (isVideoLinked==1){
            findViewById<FloatingActionButton>(R.id.fab_add).hide()
            findViewById<LinearLayout>(R.id.fab_camera).visibility=View.INVISIBLE
            findViewById<LinearLayout>(R.id.fab_gallery).visibility=View.INVISIBLE
        }
        Utility.isExternalWindow=true
    }
    /**
     * Appends the list saved by saveSate2 for this fieldId to the current lists. On a first visit
     * the file does not exist, the resulting FileNotFoundException is an IOException and is
     * caught, and nothing is added. Tags are appended only when the restored file list is
     * non-empty.
     */
    fun readState2(){
        var list : ArrayList<String>?=ArrayList()
        var tagsList : ArrayList<String> = ArrayList()
        val dir =this.filesDir.toString()+File.separator+"temp_file"
        if(!File(dir).exists()){
            File(dir).mkdir()
        }
        val path =TextUtils.concat(dir,File.separator,STATE_COPIED_FILE,fieldId).toString()
        val file=File(path)

        try {
            val fileInputStream=ObjectInputStream(FileInputStream(file))
            val obj=fileInputStream.readObject()as AttachmentModelList
            list=obj.copiedFileList
            tagsList=obj.tagList
            fileInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        if(list!=null &&list.isNotEmpty()){
            copiedFileList.addAll(list)
            copiedTagList.addAll(tagsList)
        }

    }
    /**
     * Overwrites the per-field state file with the current lists, so the next opening for the same
     * fieldId restores them through readState2.
     */
    fun saveSate2(){
        val dir = this.filesDir.toString() + File.separator + "temp_file"
        if (!File(dir).exists()) {
            File(dir).mkdir()
        }
        val path = TextUtils.concat(dir, File.separator, STATE_COPIED_FILE,fieldId).toString()
        val file = File(path)
        try {
            val objectOutputStream = ObjectOutputStream(FileOutputStream(file))
            var obj=AttachmentModelList(copiedFileList,copiedTagList);
            objectOutputStream.writeObject(obj)
            objectOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
        private fun populateData() {
            readState2()
    }




    /**
     * Opens the file in an external viewer through a FileProvider content Uri with authority
     * packageName + ".provider"; the read grant flag lets the viewer open a file in private
     * storage.
     */
    override fun onItemClick(path: String, position: Int) {

        val uri = FileProvider.getUriForFile(this, this.packageName + ".provider", File(path))
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, FileUtil.getMimeTypeFromPath(path))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }
        /**
         * Asks for confirmation first; on "Yes" the adapter removes the entry and updateStatus
         * refreshes the counter and views.
         */
        private fun showDeleteDialog(position: Int) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure you want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Yes"
                ) { _, _ ->
                    adapter.delete(position)
                    updateStatus()
                }
                .setNegativeButton("No") { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    private fun hasPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Shows the explanation dialog when the system says a rationale is due; otherwise it requests
     * the permissions directly with request code 1.
     */
    private fun requestCameraPermissions() {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ConfirmationDialog(getPackageName()).show(fragmentManager, "dialog")
            } else {
                requestPermissions(ControlBuilder.CAMERA_PERMISSIONS, 1);
            }
        }
    /**
     * Explains why the camera permission is needed and offers to open this app's system settings
     * page, where the user can grant it.
     */
    @SuppressLint("ValidFragment")
    class ConfirmationDialog(packageName: String) : DialogFragment() {
            var packageName: String = packageName

            // The fragment manager re-creates the dialog through this constructor and hands back
            // its arguments.
            constructor() : this("")

            /**
             * Stores the package name in the arguments, which onCreateDialog reads back in place
             * of the field so the value is still there when the dialog is recreated.
             */
            init {
                arguments = Bundle().apply { putString("packageName", packageName) }
            }

            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                packageName = arguments.getString("packageName")!!
                val dialog = this
                return AlertDialog.Builder(context)
                        .setMessage(R.string.image_permission_request)
                        .setPositiveButton(android.R.string.ok,
                                DialogInterface.OnClickListener { _, _ ->
                                    val intent =
                                            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    // Builds a "package:" Uri so the settings screen opens on this
                                    // app's details.
                                    intent.setData(Uri.fromParts("package", dialog.packageName, null))
                                    dialog.startActivityForResult(intent, 1005)
                                })
                        .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                        .create()
            }
        }
    /**
     * An empty list skips the count checks, so finishing with no attachments is allowed even when
     * minAttachments is above zero. With min 2 and max 5: one file shows the "min" dialog, three
     * files finish, and zero files finish with empty lists. State is saved before finishing.
     */
    private fun doneEvent() {
        val intent: Intent
        if(copiedFileList.size != 0) {
            if(copiedFileList.size < minAttachments) {
                showMinMaxDialog("min")
                return
            }
            else if(copiedFileList.size > maxAttachments) {
                showMinMaxDialog("max")
                return
            }else{
                intent = Intent()
            }
        } else {
            intent = Intent()
        }

        intent.putStringArrayListExtra("pathList", copiedFileList)
        intent.putStringArrayListExtra("tagList",copiedTagList)
        saveSate2()
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showMinMaxDialog(value:String,
                                 strValue: String="") {

        // Each check overrides the message only on its own key, so an unknown key leaves an empty
        // message. For example "not-allow" with "gif" gives "gif file is not allowed.\nAllowed
        // files:- [jpg, png]".
        var message =if(value=="min") "Minimum  $minAttachments attachments required" else ""
        message =if(value=="max") "Maximum  $maxAttachments attachments allowed" else message
        message =if(value=="maxsize") "Maximum  ${FileUtil.convertBytesToReadableUnit(maximumFileSize)}  of file is allowed" else message
        message=if(value=="not-support") "This file type is not supported" else message
        message=if(value=="not-allow") "$strValue file is not allowed.\nAllowed files:- ${allowedExtensions.contentToString()}" else message
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK"
            ) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Switches between the empty-state view and the grid, and shows the done button and counter
     * only when at least one file is listed.
     */
    private fun updateStatus() {

        if (copiedFileList.isEmpty()) {
            findViewById<TextView>(R.id.txtCount).text="0"
            findViewById<TextView>(R.id.txtCount).visibility=View.GONE
            findViewById<FloatingActionButton>(R.id.fab_done).hide()
            findViewById<LinearLayout>(R.id.txtNoAttachment).visibility=View.VISIBLE
            findViewById<GridView>(R.id.gridView).visibility=View.GONE

        } else {
            findViewById<LinearLayout>(R.id.txtNoAttachment).visibility=View.GONE
            findViewById<GridView>(R.id.gridView).visibility=View.VISIBLE
            findViewById<TextView>(R.id.txtCount).text=copiedFileList.size.toString()
            findViewById<TextView>(R.id.txtCount).visibility=View.VISIBLE
            if (!findViewById<FloatingActionButton>(R.id.fab_done).isShown) findViewById<FloatingActionButton>(R.id.fab_done).show()
        }
    }

    override fun onDeleteClick(position: Int) {
        showDeleteDialog(position)
    }

    /**
     * Back goes through doneEvent, so it also validates the count and saves state, and it stays on
     * this screen when the count is out of range.
     */
    override fun onBackPressed() {
        doneEvent()
    }

    /**
     * Branches that do not return fall through to dispatchIntentForGallery: the add button when
     * source_type is not 2, and the gallery button, in both cases only below maxAttachments. With
     * max 5 and five files, either button shows the "max" dialog instead.
     */
    override fun onClick(v: View) {
        when {
            v.id == findViewById<FloatingActionButton>(R.id.fab_add).id -> {
                if (source_type == 2){
                    if (copiedFileList.size < maxAttachments) {
                        StartCameraForImage()
                        return
                    } else {
                        showMinMaxDialog("max")
                        return
                    }
                } else if (copiedFileList.size >= maxAttachments) {
                    showMinMaxDialog("max")
                    return
                }
            }
            v.id == findViewById<FloatingActionButton>(R.id.fab_done).id -> {
                doneEvent()
                return
            }
            v.id == findViewById<LinearLayout>(R.id.fab_camera).id -> {
                if(copiedFileList.size < maxAttachments) {
                    StartCameraForImage()
                    return
                } else {
                    showMinMaxDialog("max")
                    return
                }
            }
            v.id == findViewById<LinearLayout>(R.id.fab_gallery).id -> {
                if(copiedFileList.size >= maxAttachments) {
                    showMinMaxDialog("max")
                    return
                }
            }
            v.id == findViewById<ImageView>(R.id.ic_back).id -> {
                onBackPressed()
                return
            }
            else -> {
                return
            }
        }
        // Reached only from the add or gallery branches; every other branch has returned before
        // this point.
        dispatchIntentForGallery()
    }

    }
