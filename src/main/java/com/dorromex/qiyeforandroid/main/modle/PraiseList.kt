/*
 * Holds a count and a list of praise records, each giving sender, source id and timestamps.
 */
package com.dorromex.qiyeforandroid.main.modle

data class PraiseList(var count:Int, var lists:List<Lists>){
    data class Lists(var createDate:Long, var fromUserId:String, var fromUserName:String, var fromUserPic:String,var isDel:String,var praiseId:String,var sourceId:String,var updateDate:Long)
}
