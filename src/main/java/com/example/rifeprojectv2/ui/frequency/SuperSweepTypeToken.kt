/*
 * Gson type token for List<LocalSuperSweepDomainModel>, used by SuperSweepListLoader.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.business.frequency.model.LocalSuperSweepDomainModel
import com.google.gson.reflect.TypeToken

class SuperSweepTypeToken : TypeToken<List<LocalSuperSweepDomainModel>>() {}
