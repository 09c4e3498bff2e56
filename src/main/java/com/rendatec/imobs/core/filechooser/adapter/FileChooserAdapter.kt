/*
 * Backs a grid of attached files from dataList, which holds URI strings. Each cell shows the file
 * extension, a display name and, for jpg, png or jpeg, an image preview. Taps on the cell and on
 * its delete icon go to AttachmentListener with the cell's position. When isVideoLinked is 0 the
 * name is resolved from the URI through FileUtil; when it is 1 the name is tagList at the same
 * index, so tagList has to stay index-aligned with dataList.
 */
package com.rendatec.imobs.core.filechooser.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rendatec.imobs.core.R
import com.rendatec.imobs.core.Util.FileUtil
import com.rendatec.imobs.core.filechooser.listener.AttachmentListener

class FileChooserAdapter(
    var dataList: ArrayList<String>,
    var context: Context,
    var listener: AttachmentListener,
    var tagList: ArrayList<String>,
    var isVideoLinked: Int
) : BaseAdapter() {
    /**
     * Only dataList grows here, so when isVideoLinked is 1 the matching tag has to be put in
     * tagList separately.
     */
    fun addUri(uri: String) {
        dataList.add(uri)
        notifyDataSetChanged()
    }

    /**
     * Removes the same index from both lists when tags are in use, so deleting position 1 of three
     * entries moves the old third entry and its tag to position 1 together.
     */
    fun delete(position: Int) {
        dataList.removeAt(position)
        if (isVideoLinked == 1) {
            tagList.removeAt(position)
        }
        notifyDataSetChanged()
        Log.i("@tag", "size ${dataList.size}")
    }

    override fun getCount(): Int {
        return dataList.size
    }


    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val fileExtension = FileUtil.getFileExtensionFromPath(dataList[position])

        val layout =
            LayoutInflater.from(context).inflate(R.layout.file_chooser_grid_item, null)

        layout.findViewById<TextView>(R.id.txtExtension).text = fileExtension
        val file: TextView
        val name: CharSequence?
        if (isVideoLinked == 0) {
            file = layout.findViewById(R.id.txtFileName)
            val uri = Uri.parse(dataList[position])
            name = FileUtil.getFileName(uri, context)
        } else {
            file = layout.findViewById(R.id.txtFileName)
            name = tagList[position]
        }
        file.text = name
        layout.findViewById<LinearLayout>(R.id.layout).setOnClickListener {
            listener.onItemClick(dataList[position], position)
        }
        layout.findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
            listener.onDeleteClick(position)
        }
        // Matching is exact and lowercase, so an extension of "JPG" gets no preview.
        when (fileExtension) {
            "jpg", "png", "jpeg" -> {
                Log.i("@tag", "Image spotted")
                layout.findViewById<ImageView>(R.id.imgPreview).apply {
                    visibility = View.VISIBLE
                    setImageURI(Uri.parse(dataList[position]))
                }
            }
        }

        return layout
    }

}
