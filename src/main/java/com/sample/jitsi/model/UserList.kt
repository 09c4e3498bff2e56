/*
 * Pairs a user name with a token, and is Serializable so instances can go through Java
 * serialization.
 */
package com.sample.jitsi.model

import java.io.Serializable

data class UserList(
    var userName:String,
    var token:String

):Serializable
