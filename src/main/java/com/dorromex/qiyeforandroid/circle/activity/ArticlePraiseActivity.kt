/*
 * Shows the paged list of users who praised one article, and opens a user's profile when a row is
 * tapped. initData reads the article id and loads page 1. Pull-to-refresh resets page to 1, and
 * load-more increments it; both go through requestPraiseList. On success that method replaces or
 * extends the shared data list, sets the title to the praise count and decides whether load-more
 * stays enabled. On failure it stops the spinner and undoes a load-more page increment.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.adapter.PraiseAdapter
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.PraiseList
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import kotlinx.android.synthetic.main.activity_article_praise.*

import okhttp3.FormBody

/**
 * 帖子的点赞列表
 */
class ArticlePraiseActivity : BaseActivity<BasePresenter>() {

    private var articleId = ""   //帖子的id
    private var page = 1
    private var data = mutableListOf<PraiseList.Lists>()  //点赞列表的数据源


    override fun initData() {

        if (intent.hasExtra("articleId")){
            // Without this extra, articleId keeps its initial value and the request is still sent
            // with it as sourceId.
            articleId = intent.getStringExtra("articleId")!!
        }
        requestPraiseList(true)
    }

    override fun initListeners() {

        article_praise_srl.setOnRefreshListener {
            page = 1
            requestPraiseList(true)
        }

        // The page is advanced before the request, and the fail handler decrements it again, so a
        // retry asks for the same page number.
        article_praise_arv.setOnLoadMoreListener {
            page += 1
            requestPraiseList(false)
        }
    }

    override fun initWidgets() {

        article_praise_srl.setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))

        article_praise_arv.layoutManager = LinearLayoutManager(this)
        article_praise_arv.setEmptyView(true, R.string.no_content)

        //设置分隔线
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.line_shape)
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
        }

        // The adapter holds the same list instance that requestPraiseList clears and refills,
        // which is why notifyDataSetChanged is enough; assigning a new list to data would leave
        // the adapter showing the old one.
        article_praise_arv.adapter = PraiseAdapter(data){ userId ->
            val intent = Intent(this, PersonalInformationActivity::class.java)
            intent.putExtra("user_id",userId)
            startActivity(intent)
        }

        article_praise_arv.addItemDecoration(itemDecoration)
    }

    override fun initView() {}

    override fun handleClick(v: View) {}

    override fun getLayoutId(): Int {
        return R.layout.activity_article_praise
    }


    /**
     * 帖子的点赞列表请求
     */
    private fun requestPraiseList(isFreshOrLoad : Boolean){
        // The spinner is shown for load-more as well as refresh, and both callbacks turn it off.
        article_praise_srl.isRefreshing = true
        http {
            url = "https://api.example/article/findArticlePraiseList"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                .add("page", "$page")
                .add("pageSize", "20")
                .add("sourceId", articleId)
                .build()


            // Inside this block the local data shadows the field, so the list is reached through
            // this@ArticlePraiseActivity. Load-more stays enabled only for a full page: 20 rows
            // returned means another request is allowed, while 13 rows ends paging.
            success = {
                val model = Gson().fromJson<RequestBean<PraiseList>>(
                    it,
                    object : TypeToken<RequestBean<PraiseList>>() {}.type
                )

                val data = model.data

                var listArray = data?.lists ?: arrayListOf()
                setTitleBarText("${data?.count}个赞")
                //请求1页的话要默认处理之前的数据，清空
                if (isFreshOrLoad){
                    this@ArticlePraiseActivity.data.clear()
                }

                //添加或者联网获取的集合
                this@ArticlePraiseActivity.data.addAll(listArray)
                article_praise_srl.isRefreshing = false
                article_praise_arv.hasNextPage((data?.lists?.size?:0) >=20)
                article_praise_arv.adapter?.notifyDataSetChanged()
            }

            // Load-more stays enabled after a failure so it can be tried again, for the same page.
            fail = {
                article_praise_srl.isRefreshing = false
                article_praise_arv.hasNextPage(true)
                if (!isFreshOrLoad) page -= 1
                showToast(it)
            }
        }
    }
}
