/*
 * Domain model contract; both conversions return null unless an implementation overrides them.
 */
package com.example.rifeprojectv2.base.model

interface BaseDomainModel {
    fun toDataModel(): BaseDataModel? = null
    fun toPresenterModel(): BasePresenterModel? = null
}
