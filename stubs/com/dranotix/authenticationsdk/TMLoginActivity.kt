// Stand-in for the ticket vendor's authentication SDK (not available here): its sign-in screen, a plain one.
// Signing in returns a token made on this device under "ACCESS_TOKEN_DATA".
package com.dranotix.authenticationsdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import java.util.UUID

class TMLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = "Sign in"
            setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra("ACCESS_TOKEN_DATA", AccessTokenData(UUID.randomUUID().toString())))
                finish()
            }
        })
    }
}
