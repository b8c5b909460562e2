/*
 * Gson type token carrying ArrayList<FrequencyItemPresentModel>, so parsing keeps the generic
 * element type.
 */
package com.example.rifeprojectv2.ui.developer

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.reflect.TypeToken

class OnDeleteTypeToken internal constructor() : TypeToken<ArrayList<FrequencyItemPresentModel>>()
