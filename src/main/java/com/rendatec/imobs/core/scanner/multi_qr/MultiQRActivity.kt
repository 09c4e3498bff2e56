/*
 * Hosts the multi-QR scanning screen: it inflates the view binding and places a fresh
 * ScanCamXFragment into the camera container.
 */
package com.rendatec.imobs.core.scanner.multi_qr

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rendatec.imobs.core.databinding.ActivityMultiQractivityBinding
import com.rendatec.imobs.core.scanner.multi_qr.cam_fragments.ScanCamXFragment

class MultiQRActivity : AppCompatActivity() {

    lateinit var binding: ActivityMultiQractivityBinding
    lateinit var scanCamXFragment : ScanCamXFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultiQractivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        scanCamXFragment = ScanCamXFragment.newInstance("","")
        // A new fragment is created on every onCreate, so after recreation it replaces any
        // restored fragment with the tag "4".
        supportFragmentManager.beginTransaction().replace(binding.cameraContainer.id, scanCamXFragment, "4").commit()

    }

}
