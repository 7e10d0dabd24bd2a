/*
 * Adapts the live-activities helper base class to this app by answering its queries and hooks from
 * the app's push manager, logo colors and URL resolver.
 */
package obreVia

import android.app.Application
import android.content.Intent

import com.yinz.livenotifications.CrashResolver
import com.yinz.livenotifications.LiveActivitiesManager
import com.belravel.nba.mobile.c2dm.BetterC2DMManager
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

class LiveActivitiesHelper_impl(val c: Application) : LiveActivitiesManager.LiveActivitiesHelper(c) {

    /**
     * On construction, registers a new CrashResolver with the shared URL resolver as both a
     * feature resolver and an action resolver.
     */
    init {
        YCUrlResolver.get().addOrOverrideFeatureResolver(CrashResolver())
        YCUrlResolver.get().addorOverrideActionResolver(CrashResolver())
    }

    override fun getREGISTRATION_DEVICE_ID() = BetterC2DMManager.REGISTRATION_DEVICE_ID

    override fun getPrimaryColorForTricode(tricode: String) = LogoFactory.primaryColorIntForTriCode(tricode)

    override fun registerPushInterceptor(intercept: (Intent) -> Boolean) {
        // Wraps the Kotlin lambda in the manager's PushInterceptor interface, passing each intent
        // through and returning the lambda's Boolean.
        BetterC2DMManager.registerPushInterceptor(BetterC2DMManager.PushInterceptor { intent -> intercept(intent) })
    }

    /**
     * Reads the manager's opt-in flag on each call.
     */
    override fun getPushNotificationsEnabled(): Boolean = BetterC2DMManager.HAS_OPTED_IN

}
