/*
 * Caches disease frequency lists, which Gson parses from an English and a Japanese JSON asset, in
 * two process-wide nullable fields. getWaves returns the cached list for the requested language or
 * falls back to loadByLng, which parses that language's asset and stores the result. loadJSON
 * fills both caches up front.
 */
package com.example.rifeprojectv2.util

import android.content.res.AssetManager
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonWavesData {

    var jp: List<LocalFrequencyDomainModel>? = null
    var en: List<LocalFrequencyDomainModel>? = null

    fun getWaves(isEnglish: Boolean, assets: AssetManager?): List<LocalFrequencyDomainModel> {
        return if (isEnglish) {
            en ?: loadByLng(isEnglish, assets)
        } else {
            jp ?: loadByLng(isEnglish, assets)
        }
    }

    fun loadByLng(isEnglish: Boolean, assets: AssetManager?): List<LocalFrequencyDomainModel> {
        // Each language is read from its own asset, as loadJSON does
        val json = assets?.open(if (isEnglish) "disease_en.json" else "disease_jp.json")?.bufferedReader().use { it?.readText() }
        val type = object : TypeToken<List<LocalFrequencyDomainModel>>() {}.type
        val data: List<LocalFrequencyDomainModel>? = Gson().fromJson(json, type)
        // A null parse, which is what happens when assets is null, is returned as an empty list
        // and not cached, so a later call reads the asset again.
        if (data == null) return emptyList()
        if (isEnglish) {
            en = data
        } else {
            jp = data
        }
        return data
    }

    fun loadJSON(assets: AssetManager?) {
        val json = assets?.open("disease_en.json")?.bufferedReader().use { it?.readText() }
        val type = object : TypeToken<List<LocalFrequencyDomainModel>>() {}.type
        val data: List<LocalFrequencyDomainModel>? = Gson().fromJson(json, type)
        // Each cache is replaced only when its parse is non-null, so an asset that parses to null
        // leaves any earlier list in place.
        if (data != null) en = data
        val jaJson = assets?.open("disease_jp.json")?.bufferedReader().use { it?.readText() }
        val japan: List<LocalFrequencyDomainModel>? = Gson().fromJson(jaJson, type)
        if (japan != null) jp = japan
    }
}
