/*
 * Bundles copied file paths with a tag list so both serialize together.
 */
package com.rendatec.imobs.core.filechooser.model

import java.io.Serializable

data class AttachmentModelList(
    var copiedFileList: ArrayList<String>, var tagList: ArrayList<String>
) :
    Serializable
