/*
 * Holds one voting choice, with its id, choice text and ratio read as text from child nodes.
 */
package com.belravel.nba.mobile.media.voting

import com.belravel.common.android.xml.Node

class MediaVotingChoice(
        val id: String,
        val choice: String,
        val ratio: String
) {
    constructor(node: Node): this (
            id = node.getTextForChild("id"),
            choice = node.getTextForChild("choice"),
            ratio = node.getTextForChild("ratio")
    )
}
