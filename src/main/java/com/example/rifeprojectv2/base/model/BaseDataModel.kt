/*
 * Data-layer model contract; converting to a domain model returns null unless overridden.
 */
package com.example.rifeprojectv2.base.model

interface BaseDataModel {
    fun toDomainModel(): BaseDomainModel? = null
}
