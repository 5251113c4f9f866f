/*
 * Mutable data class holding one second-level comment: its text, praise state and counts, and the
 * users it goes from and to.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor and an empty
 * instance can be filled in field by field.
 */
data class SecondLevelComment(
    /**
     * comment
     */
    var content:String = "",
    var praise:Boolean = false,
    var count:Int = 0,
 /**
  * commentPraise
  */
    var praiseNum:Int = 0,
  var createDate:Long = 0L,
   var discussId:String = "",
   var fromUserId:String = "",
   var fromUserName:String = "",
   var toUserId:String = "",
   var toUserName:String = "",
   var isHigh:String = "",
   var userPic:String = ""
)
