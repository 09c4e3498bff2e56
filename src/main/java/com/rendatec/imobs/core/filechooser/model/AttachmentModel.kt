/*
 * Holds one attachment's qId together with its extension and file name.
 */
package com.rendatec.imobs.core.filechooser.model

data class AttachmentModel(
    var qId: String, var extension: String, var fileName: String
)
