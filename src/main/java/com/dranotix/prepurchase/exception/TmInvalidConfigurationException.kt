package com.dranotix.prepurchase.exception

/**
 * A screen was opened without the configuration it needs.
 */
class TmInvalidConfigurationException : Exception("The pre-purchase configuration is missing")
