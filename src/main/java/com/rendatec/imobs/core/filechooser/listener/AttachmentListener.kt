/*
 * Receives cell taps with path and position, and delete taps by position.
 */
package com.rendatec.imobs.core.filechooser.listener

interface AttachmentListener {
    fun onItemClick(path: String, position: Int)
    fun onDeleteClick(position: Int)
}
