/*
 * Gson type token that keeps the generic type ArrayList<FrequencyItemPresentModel> available at
 * runtime through subclassing.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class FrequencyItemListTypeToken : TypeToken<ArrayList<FrequencyItemPresentModel>>() {
}
