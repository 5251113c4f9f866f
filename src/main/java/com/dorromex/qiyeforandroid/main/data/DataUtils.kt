/*
 * Thin layer over the DAOs. Each call fetches the database through getInstance() with no name, so
 * it works on the current user's file, or the default file, at call time. Every call runs on the
 * caller's thread except saveCompanyData.
 */
package com.dorromex.qiyeforandroid.main.data

import com.dorromex.qiyeforandroid.main.modle.ArticleEntity
import com.dorromex.qiyeforandroid.main.modle.Company
import com.dorromex.qiyeforandroid.main.modle.SystemMessage
import com.dorromex.qiyeforandroid.main.modle.User

object DataUtils {

    fun updateMessageType(id: String, count: Int, title: String, description: String?, time: Long): Int {

        val messageTypeDao = AppDataBase.getInstance().messageTypeDao()

        // Sets the unread count to count instead of adding to it. Returns the number of rows
        // changed, which is 0 when no message type has that id.
        return messageTypeDao.updateMessageTypeForId(id, count, title, description, time)
    }

    /**
     * 保存用户信息
     */
    fun saveUserInfo(user: User) {

        val userDao = AppDataBase.getInstance().userDao()

        // Clearing the table first leaves it with one row, so the single-row query in getUserData
        // returns this user.
        userDao.deleteAll()

        userDao.insert(user)
    }

    /**
     * 保存公司数据
     *@param [companys] 公司
     */
    fun saveCompanyData(companys: List<Company>) {

        val companyDao = AppDataBase.getInstance().companyDao()

        // The insert runs on a new thread, so this method returns before the rows are written. The
        // DAO is taken beforehand, so the write goes to the database that was open at call time.
        Thread(Runnable { companyDao.insertAll(companys) }).start()

    }

    /**
     * Exposes getUserData as a property. JvmName gives its Java getter a name that does not clash
     * with the getUserData() method.
     */
    val userData: User?
        @JvmName("userData") get() = getUserData()

    fun getUserData(): User? {

        val userDao = AppDataBase.getInstance().userDao()

        return userDao.queryAll()

    }

    /**
     * 保存系统消息
     *@param [systemMessage] 系统消息
     */
    fun saveSystemMessage(systemMessage: SystemMessage) {
        AppDataBase.getInstance().systemMessageDao().insert(systemMessage)
    }

    /**
     * 获取全部系统消息
     *@return 系统消息
     */
    fun getSystemMessage(): List<SystemMessage> {
        return AppDataBase.getInstance().systemMessageDao().queryAllMessage()
    }

    /**
     * 更新未读数量
     *@param [num] 要添加上的未读数量
     */
    fun updateUnRead(num: Int, id: String) {
        // Adds num to the stored count, so a negative num lowers it.
        AppDataBase.getInstance().messageTypeDao().updateUnread(num, id)
    }

    /**
     * 插入文章至数据库
     *@param [article] 稿件
     */
    fun saveArticle(article: ArticleEntity) {
        AppDataBase.getInstance().articleDao().insert(article)
    }

    /**
     * 从数据库删除稿件
     */
    fun deleteArticle() {
        AppDataBase.getInstance().articleDao().deleteAll()
    }

    /**
     * The return type is nullable, so callers must handle the case where no article is stored.
     */
    fun queryArticle(): ArticleEntity? {
        return AppDataBase.getInstance().articleDao().queryAll()
    }

}
