/*
 * Captures the generic type of a nullable list of nullable super-sweep models for Gson
 * deserialisation.
 */
package com.example.rifeprojectv2.service

import com.example.rifeprojectv2.business.frequency.model.LocalSuperSweepDomainModel
import com.google.gson.reflect.TypeToken

class LocalSuperSweepListTypeToken internal constructor() :
    TypeToken<List<LocalSuperSweepDomainModel?>?>()
