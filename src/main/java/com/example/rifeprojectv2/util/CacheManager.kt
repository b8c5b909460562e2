/*
 * Caches strings in SharedPreferences with an optional expiry. Each cache key names its own
 * preferences file, which holds the value under that same key plus begin and expire timestamps.
 * The list and model overloads of setCache turn their object into JSON with Gson and pass it to
 * the String overload. getCache wipes the whole file once its expire time has passed. The log
 * readers use the key RL-CACHE_log and parse its value as a JSON array of strings.
 */
package com.example.rifeprojectv2.util

import android.content.Context
import android.content.SharedPreferences

import com.example.rifeprojectv2.base.model.BaseDataModel
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar

/**
 * Pref key names for the begin and expire times kept next to each cached value; an expire time of
 * -1 (also when none was stored) means the value never expires.
 */
object CacheManager {
    const val key = "RL-CACHE"
    const val BEGINDATE = "BEGIN-DATE"
    const val EXPIREDATE = "EXPIRE-DATE"

    fun getExpireDate(prefs: SharedPreferences): Long = prefs.getLong(EXPIREDATE, -1L)
}

// Plain-call forms of the String extensions below; the JVM names keep them apart from the
// extensions, which compile to the same signatures in this file's class.
@JvmName("getCacheOf")
fun getCache(key: String, context: Context): String = key.getCache(context)

@JvmName("setCacheOf")
fun setCache(key: String, context: Context, obj: String, timeInterval: Long = -1L) = key.setCache(context, obj, timeInterval)

@JvmName("setToLogCacheOf")
fun setToLogCache(message: String, context: Context) = message.setToLogCache(context)

fun debug(message: String, tag: String = "DEBUG") = message.debug(tag)

fun getLogCacheString(context: Context): String{
    return (CacheManager.key + "_log").getCache(context)
}

/**
 * An empty or expired log, or JSON that Gson reads as null, gives an empty list.
 */
fun getLogCache(context: Context): ArrayList<String>{
    val log = (CacheManager.key + "_log").getCache(context)
    return if (log.isNotEmpty()){
        GsonBuilder().disableHtmlEscaping().create().fromJson(log, object : TypeToken<ArrayList<String>>() {}.type) ?: arrayListOf()
    } else{
        arrayListOf()
    }
}

fun clearLogCache(context: Context){
    (CacheManager.key + "_log").clearCache(context)
}

fun String.setCache(context: Context, obj: ArrayList<*>, timeInterval: Long){
    val cahceStr = GsonBuilder().disableHtmlEscaping().create().toJson(obj)
    this.setCache(context, cahceStr, timeInterval)
}

fun String.setCache(context: Context, obj: BaseDataModel, timeInterval: Long){
    val cahceStr = GsonBuilder().disableHtmlEscaping().create().toJson(obj)
    this.setCache(context, cahceStr, timeInterval)
}

/**
 * timeInterval is in seconds: 60 stored at time T sets the expiry to T plus 60000 ms, while -1
 * means the value never expires.
 */
fun String.setCache(context: Context, obj: String, timeInterval: Long){
    val cal = Calendar.getInstance()
    val startTime = cal.timeInMillis

    // Each key gets its own preferences file, so clearing one key leaves the others intact.
    val prefs: SharedPreferences = context.getSharedPreferences(this, Context.MODE_PRIVATE)
    //$$$ begin date
    val editPref = prefs.edit()
    editPref.putLong(CacheManager.BEGINDATE, startTime)
    editPref.putString(this, obj)
    if (timeInterval != -1L){
        editPref.putLong(CacheManager.EXPIREDATE, (startTime + (timeInterval * 1000)))
    } else{
        editPref.putLong(CacheManager.EXPIREDATE, timeInterval)
    }

    editPref.apply()
}

fun String.getCache(context: Context): String{
    val prefs: SharedPreferences = context.getSharedPreferences(this, Context.MODE_PRIVATE)

    val expTime = CacheManager.getExpireDate(prefs)
    if (expTime != -1L){
        val cal = Calendar.getInstance()
        if (expTime < cal.timeInMillis){
            this.clearCache(context)
        }
    }
    // apply() updates the in-memory map at once, so an entry cleared above reads as an empty
    // string.
    return prefs.getString(this, "") ?: ""
}

fun String.clearCache(context: Context){
    val prefs: SharedPreferences = context.getSharedPreferences(this, Context.MODE_PRIVATE)
    // Clearing drops the begin and expire times too, so the file reads as never expiring until the
    // next set.
    prefs.edit().clear().apply()
}

fun String.setToLogCache(context: Context){
}
