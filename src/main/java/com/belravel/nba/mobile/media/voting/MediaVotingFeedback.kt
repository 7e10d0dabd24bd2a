/*
 * Reads one feedback entry from a parsed XML node into mutable fields. These cover ids, text,
 * login and cumulative flags, timing values from a nested timing child, and lists of metadata and
 * choices. As a data class, its equality and hashing depend only on the node.
 */
package com.belravel.nba.mobile.media.voting

import com.belravel.common.android.xml.Node

data class MediaVotingFeedback(
        val node: Node
) {

    var feedbackId: String? = node.getTextForChild("id")
    var mediaId: String = node.getTextForChild("mediaId")
    var title: String = node.getTextForChild("title")
    var prompt: String = node.getTextForChild("prompt")
    var renderLength: String = node.getTextForChild("renderLength")

    /**
     * Starts as POLL whatever the node holds; no type is read from the XML.
     */
    var type = FeedbackType.POLL
    var loginRequired = node.getBooleanChildWithName("loginRequired")
    var responseFrequency: String = node.getTextForChild("responseFrequency")
    var windowLength: String = node.getTextForChild("windowLength")
    var cumulative = node.getBooleanChildWithName("cumulative")

    var timing: Node = node.getChildWithName("timing")
    var offsetStart: String = timing.getTextForChild("offsetStart")
    var offsetDuration: String = timing.getTextForChild("offsetDuration")
    var startTime: String = timing.getTextForChild("startTime")
    var endTime: String = timing.getTextForChild("endTime")

    var metadataNode = node.getChildrenWithName("metadata")
    var metadata = ArrayList<MediaVotingMetadata>()

    var choicesNode = node.getChildrenWithName("choices")
    var choices = ArrayList<MediaVotingChoice>()

    /* set up the iteratively created arraylists */
    init {
        // Runs after metadataNode and choicesNode are assigned, so each child node becomes one
        // list entry, in document order.
        for (n in metadataNode) {
            metadata.add(MediaVotingMetadata(n))
        }

        for (n in choicesNode) {
            choices.add(MediaVotingChoice(n))
        }
    }

    enum class FeedbackType {
            POLL,
            MULTIPLE
        }
}
