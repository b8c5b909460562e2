/*
 * Declares an empty view model that only inherits behaviour from BaseViewModel.
 */
package com.example.rifeprojectv2.ui.disclaimer

import com.example.rifeprojectv2.base.BaseViewModel

class VMDisclaimer : BaseViewModel() {
}
