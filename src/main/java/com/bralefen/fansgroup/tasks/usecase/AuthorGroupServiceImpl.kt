/*
 * Fetches an author's group from the getAuthorGroup endpoint and turns the JSON reply into an
 * AuthorGroupBean. The companion holds the URL and one parser instance that every call shares. The
 * parser has no fields, so sharing it across calls carries no state. get passes the URL, params,
 * parser, callback, transform and bean class to HttpGetHelper.request, which drives the request
 * and delivers the result.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.engine.utils.JSONUtils
import com.bralefen.bean.AuthorGroupBean
import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import org.json.JSONObject

class AuthorGroupServiceImpl : GetService<AuthorGroupParams, AuthorGroupBean> {

    companion object {

        /**
         * Built once, when the companion is initialised, from HttpConstant.HOST.
         */
        val authorGroupUrl = "http://" + HttpConstant.HOST + "/group/getAuthorGroup"
        val beanParser  = AuthorGroupBeanParser()

    }

    class AuthorGroupBeanParser : IParser<AuthorGroupBean> {
        /**
         * Delegates to parse and widens the result to Any?.
         */
        fun parseJson(obj: JSONObject?): Any? {
           return parse(obj)
        }

        // Only the first entry of "groups" is used
        override fun parse(obj: JSONObject?): AuthorGroupBean? {
            // Yields null when obj is null or has no "groups" array.
            val jsonArray = obj?.optJSONArray("groups") ?: null
            // optJSONObject(0) yields null for an empty array or a non-object first element, so
            // {"groups":[]} ends in a null bean.
            val jsonObject = if(obj != null && jsonArray != null) jsonArray.optJSONObject(0) else null
            return if(jsonObject != null)
                // Re-serialises the first group and maps it onto AuthorGroupBean by class.
                JSONUtils.fromJson(AuthorGroupBean::class.java, jsonObject.toString())
            else null
        }
    }

    override fun <T> get(params: AuthorGroupParams, onResult: (Either<Failure, T>) -> Unit, transform: (AuthorGroupBean) -> T) {
        HttpGetHelper.request(AuthorGroupServiceImpl.authorGroupUrl, params, AuthorGroupServiceImpl.beanParser, onResult, transform, AuthorGroupBean::class.java)
    }
}
