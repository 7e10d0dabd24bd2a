/*
 * Holds the keys of the stored "already interacted" flags, plus the Context extension that opens
 * the single preferences DataStore named prepurchase. The view models read and write these flags
 * through these keys.
 */
package com.dranotix.prepurchase.internal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * The SDK's stored flags: which new features the user has already seen.
 */
object PrePurchaseDataStore {
    val COUNTRY_DIALOG_KEY_BOOLEAN: Preferences.Key<Boolean> = booleanPreferencesKey("country_dialog_interacted")
    val COUNTRY_POINTER_KEY_BOOLEAN: Preferences.Key<Boolean> = booleanPreferencesKey("country_pointer_interacted")
}

internal val Context.prePurchaseDataStore: DataStore<Preferences> by preferencesDataStore(name = "prepurchase")
