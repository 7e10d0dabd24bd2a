// Stand-in for the ticket vendor's authentication SDK (not available here): a plain sign-in.
// Its sign-in screen (TMLoginActivity) returns an AccessTokenData under "ACCESS_TOKEN_DATA".
package com.dranotix.authenticationsdk

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.dranotix.foundation.entity.TMAuthenticationParams

class TMAuthentication private constructor(val configuration: Configuration?) {

    /** The sign-in settings; base.localeString names the market ("US", "GB", ...). */
    class Configuration(val base: Base?) {
        class Base(val localeString: String?)
    }

    fun getLoginIntent(activity: FragmentActivity): Intent = Intent(activity, TMLoginActivity::class.java)

    class Builder(private val params: TMAuthenticationParams) {
        suspend fun build(activity: FragmentActivity): TMAuthentication? =
            TMAuthentication(Configuration(Configuration.Base(params.localeString)))
    }
}
