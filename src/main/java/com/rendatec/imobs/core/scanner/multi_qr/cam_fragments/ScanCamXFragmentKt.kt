/*
 * Declares two file-private string key constants, usable only by code in this file.
 */
package com.rendatec.imobs.core.scanner.multi_qr.cam_fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
