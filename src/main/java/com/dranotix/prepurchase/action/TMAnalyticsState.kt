package com.dranotix.prepurchase.action

/**
 * What the discovery pages report to analytics.
 */
enum class TMAnalyticsState {
    ViewPage,
    Action
}
