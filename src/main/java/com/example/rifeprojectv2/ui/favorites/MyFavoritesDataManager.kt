package com.example.rifeprojectv2.ui.favorites

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * Keeps the favorites, one list per language. The language is the stored "RL-LANGUAGE" value
 * ("ja" or "en").
 *
 * Each list always has MAX_ITEMS slots. Filled slots come first and empty slots follow; an empty
 * slot has id -1 and name "". The lists are saved as JSON in the preferences "MY_FAVORITES", under
 * one key per language. The backup copy uses the same keys in "MY_FAVORITES_BU", in the same way
 * as "FQ_PLAYING" and "FQ_PLAYING_BU".
 */
class MyFavoritesDataManager {
    val MAX_ITEMS: Int = 20

    private lateinit var preferences: SharedPreferences
    private lateinit var backupPreferences: SharedPreferences
    /**
     * The store the lists are read from. It is the backup store when the manager was initialized
     * for a recovery, and the current store otherwise.
     */
    private lateinit var sourcePreferences: SharedPreferences
    /**
     * Read from sourcePreferences the first time each language is used.
     */
    private val dataLists = hashMapOf<String, ArrayList<MyFavoritesData>>()

    /**
     * Must be called before any other member. With fromBackup true the lists are read from the
     * backup store, so restoreData() writes the backup over the current favorites.
     */
    fun initialize(context: Context, fromBackup: Boolean = false) {
        preferences = context.getSharedPreferences("MY_FAVORITES", Context.MODE_PRIVATE)
        backupPreferences = context.getSharedPreferences("MY_FAVORITES_BU", Context.MODE_PRIVATE)
        sourcePreferences = if (fromBackup) backupPreferences else preferences
        dataLists.clear()
    }

    /**
     * Returns all MAX_ITEMS slots, empty ones included. Entry i is slot i.
     */
    fun getDataList(language: String): List<MyFavoritesData> {
        return getList(language)
    }

    fun getNonEmptyItemCount(language: String): Int {
        return getList(language).count { it.id != -1 }
    }

    fun isFull(language: String): Boolean {
        return getNonEmptyItemCount(language) >= MAX_ITEMS
    }

    fun containsDiseaseID(language: String, id: Int): Boolean {
        return getList(language).any { it.id == id }
    }

    /**
     * Puts the item in the first empty slot and returns that slot's index. Returns -1 and adds
     * nothing when the list is full or already holds the id. The change is kept in memory until
     * saveData(language).
     */
    fun addData(language: String, diseaseId: Int, diseaseName: String): Int {
        if (isFull(language) || containsDiseaseID(language, diseaseId)) {
            return -1
        }
        // Filled slots always come first, so the first empty slot is at the filled count.
        val slotIndex = getNonEmptyItemCount(language)
        getList(language)[slotIndex] = MyFavoritesData(slotIndex, diseaseId, diseaseName)
        return slotIndex
    }

    /**
     * Removes the slot. Later entries move up one slot, and an empty slot is added at the end.
     * The change is kept in memory until saveData(language).
     */
    fun deleteData(language: String, slotIndex: Int) {
        val list = getList(language)
        list.removeAt(slotIndex)
        list.add(emptySlot(list.size))
        list.forEachIndexed { index, data -> data.index = index }
    }

    /**
     * Writes the language's list to the current store.
     */
    fun saveData(language: String) {
        preferences.edit().apply {
            putString(language, Gson().toJson(getList(language)))
            apply()
        }
    }

    /**
     * Removes every language's favorites from the current store. The backup is left as it is.
     */
    fun deleteFavorite() {
        preferences.edit().apply {
            clear()
            apply()
        }
        dataLists.clear()
    }

    /**
     * Copies the favorites to the backup store. A language with no saved favorites keeps its
     * backup as it was.
     */
    fun backUpData() {
        copyData(backupPreferences)
    }

    /**
     * Copies the lists that were read to the current store. Call it after
     * initialize(context, true), so that those lists are the backup. A language with no backup
     * keeps its current favorites.
     */
    fun restoreData() {
        copyData(preferences)
    }

    fun deleteBackup() {
        backupPreferences.edit().apply {
            clear()
            apply()
        }
    }

    /**
     * Writes every language that the source store holds into the target store.
     */
    private fun copyData(target: SharedPreferences) {
        target.edit().apply {
            for (language in sourcePreferences.all.keys) {
                putString(language, Gson().toJson(getList(language)))
            }
            apply()
        }
    }

    private fun getList(language: String): ArrayList<MyFavoritesData> {
        return dataLists.getOrPut(language) {
            // When nothing is saved for the language, every slot starts empty.
            sourcePreferences.getString(language, null)?.let {
                Gson().fromJson<ArrayList<MyFavoritesData>>(it, object : TypeToken<ArrayList<MyFavoritesData>>() {}.type)
            } ?: ArrayList((0 until MAX_ITEMS).map { emptySlot(it) })
        }
    }

    private fun emptySlot(index: Int): MyFavoritesData {
        return MyFavoritesData(index, -1, "")
    }
}
