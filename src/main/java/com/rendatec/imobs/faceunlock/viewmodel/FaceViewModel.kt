/*
 * Turns a camera bitmap into a face feature array for registration or unlock. doFaceUnlock and
 * generateFaceArray each launch a Dispatchers.Default coroutine that first resets defaultMessage
 * and crops the face in processImage. It then rejects any crop whose antiSpoof2 score is under
 * 1000 and stores the array from getFloatOfFace in faceFloats and mCurrentFaceFloat; unlock also
 * checks that array against the caller's string. Results reach the UI only through postValue:
 * success goes to faceRegisteredLiveData or faceUnlockLivedata, and a run that completes posts
 * defaultMessage to operationStatusLiveData.
 */
package com.rendatec.imobs.faceunlock.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rendatec.imobs.faceunlock.ml.Align
import com.rendatec.imobs.faceunlock.ml.Box
import com.rendatec.imobs.faceunlock.ml.FaceAntiSpoofing
import com.rendatec.imobs.faceunlock.ml.FaceUtils
import com.rendatec.imobs.faceunlock.ml.MTCNN
import com.rendatec.imobs.faceunlock.ml.MobileFaceNet
import com.rendatec.imobs.faceunlock.model.Result
import com.rendatec.imobs.faceunlock.util.Constants
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class FaceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each model loads on first use, inside the background coroutine. lazy is synchronized by
     * default, so overlapping runs build only one instance.
     */
    val fas by lazy { FaceAntiSpoofing(application.assets) }
    val mfn by lazy { MobileFaceNet(application.assets) }
    val mtcnn by lazy { MTCNN(application.assets) }

    /**
     * Each accepted face appends one array, and only the list's size is read, so it is non-empty
     * whenever addToFacesList has returned true.
     */
    private var faceFloats: MutableList<FloatArray> = mutableListOf()
    var faceRegisteredLiveData: MutableLiveData<Result> = MutableLiveData()
    var operationStatusLiveData: MutableLiveData<Result> = MutableLiveData()

    var faceUnlockLivedata: MutableLiveData<Result> = MutableLiveData()

    var mCurrentFaceFloat: FloatArray?=null;

    /**
     * faceFloats is declared above, so its size is 0 here. Both entry points replace this object
     * at the start of each run.
     */
    var defaultMessage = Result(status = Constants.STATUS_FAILED, "No face detected", faceIndex= faceFloats.size)

    /**
     * Scales to 112x112 without keeping the aspect ratio, and passes the same bitmap as both
     * arguments.
     */
    private fun getFloatOfFace(currentFaceBitmap: Bitmap): FloatArray? {
        val scaleCurrentFaceBitmap =
            Bitmap.createScaledBitmap(currentFaceBitmap, 112, 112, true)

        return mfn.getFaceFloat(
            scaleCurrentFaceBitmap, scaleCurrentFaceBitmap
        )
    }

    private fun checkFaceMatch(argValue: String, mCurrentFaceFloat: FloatArray?): Boolean {
        return mfn.evaluate3(
            mCurrentFaceFloat,
            argValue
        )
    }


    private fun processImage(sourceBitmap: Bitmap): Bitmap? {
        try {
            val current_bitmap = sourceBitmap.copy(sourceBitmap.config,false)
            // The first box's landmarks drive the alignment. Detection then runs again on the
            // aligned bitmap to find the crop box.
            val boxes: Vector<Box> = mtcnn.detectFaces(current_bitmap, current_bitmap.width / 5)
            if (boxes.size == 0) {
                val result = Result(status = Constants.STATUS_FAILED, message = "No face detected")
                // This post and the final defaultMessage post come back to back. postValue keeps
                // only the latest pending value, so observers may receive just one of them.
                operationStatusLiveData.postValue(result)
                return null
            }
            val cur_face_bitmap = Align.face_align(current_bitmap,boxes.get(0).landmark)
            val face_boxes:Vector<Box> = mtcnn.detectFaces(cur_face_bitmap,cur_face_bitmap.width/5)
            // If the second pass finds no box, get(0) throws, and the catch turns that into a
            // defaultMessage post and a null return.
            val face_box = face_boxes.get(0)
            face_box.toSquareShape()
            face_box.limitSquare(cur_face_bitmap.getWidth(),cur_face_bitmap.getHeight())
            val cropped_face_bitmap = FaceUtils.crop(cur_face_bitmap,face_box.transform2Rect())
            return cropped_face_bitmap
        }catch (e:Exception){
            operationStatusLiveData.postValue(defaultMessage)
        }
        return null
    }


    private fun antiSpoof2(currentFaceBitmap: Bitmap?): Boolean {
        if(currentFaceBitmap == null)
            return false
        val score = fas.laplacian(currentFaceBitmap)
            Log.i("@tag", "Laplace result = $score")
        return score >= 1000
    }

    /**
     * A null array stores nothing and returns false. On success the new array becomes
     * mCurrentFaceFloat, which checkFaceMatch reads.
     */
    fun addToFacesList(currentFaceBitmap:Bitmap):Boolean{
        Log.i("@tag", "Generate float array  method")
        val faceArray = getFloatOfFace(currentFaceBitmap)
        if (faceArray == null) return false
        faceFloats.add(faceArray)
        mCurrentFaceFloat = faceArray
        return true
    }

    fun doFaceUnlock(bitmap: Bitmap, argValue: String) {
        viewModelScope.launch(Dispatchers.Default) {
            defaultMessage = Result(status = Constants.STATUS_FAILED, "No face detected", faceIndex= 0)
            val currentFaceBitmap = processImage(bitmap)
            // A face that passes every step but fails the match leaves defaultMessage as the fresh
            // failure, whose message is "No face detected".
            if (currentFaceBitmap!= null && antiSpoof2(currentFaceBitmap)) {
                if(addToFacesList(currentFaceBitmap) && faceFloats.size != 0){
                    val isMatch = checkFaceMatch(argValue, mCurrentFaceFloat)
                    if(isMatch){
                        // This call's Result instance is mutated and posted. Observers holding it
                        // see these fields.
                        defaultMessage.apply {
                            status = Constants.STATUS_SUCCESS
                            message = "Face float received"
                            faceBitmap = currentFaceBitmap
                            faceIdArray = mCurrentFaceFloat
                        }
                        // The same object is posted again to operationStatusLiveData below, so
                        // both observers receive one shared instance.
                        faceUnlockLivedata.postValue(defaultMessage)
                    }
                }
            }
            operationStatusLiveData.postValue(defaultMessage)//Always post the current defaultMessage as the operation status
        }
    }

    fun generateFaceArray(bitmap: Bitmap) {
        viewModelScope.launch(Dispatchers.Default) {
            defaultMessage = Result(status = Constants.STATUS_FAILED, "No face detected", faceIndex= 0)
            val currentFaceBitmap = processImage(bitmap)
            if (currentFaceBitmap!= null && antiSpoof2(currentFaceBitmap))
            {
               if(addToFacesList(currentFaceBitmap) && faceFloats.size != 0){
                   defaultMessage.apply {
                       status = Constants.STATUS_SUCCESS
                       message = "Face float received"
                       faceBitmap = currentFaceBitmap
                       faceIdArray = mCurrentFaceFloat
                   }
                   // As with unlock, this object is posted a second time to
                   // operationStatusLiveData.
                   faceRegisteredLiveData.postValue(defaultMessage)
                }
            }
            operationStatusLiveData.postValue(defaultMessage)//Always post the current defaultMessage as the operation status
        }
    }

}
