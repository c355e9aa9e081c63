package com.bradavel.app.ui.screens.home

/**
 * Validation result for a single Home row.
 */
internal sealed class HomeRowValidation {
    object Ok : HomeRowValidation()
    /**
     * Carries the reason text explaining why the row failed validation.
     */
    data class Invalid(val reason: String) : HomeRowValidation()
}
