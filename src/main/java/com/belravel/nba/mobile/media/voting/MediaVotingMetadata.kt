/*
 * A key/value pair, built directly or from an XML node's "key" and "value" children.
 */
package com.belravel.nba.mobile.media.voting

import com.belravel.common.android.xml.Node

class MediaVotingMetadata(
        val key: String,
        val value: String
) {
    constructor(node: Node): this (
            key = node.getTextForChild("key"),
            value = node.getTextForChild("value")
    )
}
