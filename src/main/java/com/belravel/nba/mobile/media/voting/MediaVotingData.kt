/*
 * Wraps a parsed voting XML node, exposing its feedback entries and refresh interval.
 */
package com.belravel.nba.mobile.media.voting

import com.belravel.common.android.xml.Node

data class MediaVotingData(
        val n: Node
) {
    val feedbackNodes: ArrayList<Node> = n.getChildrenWithName("feedback")
    val feedbacks: ArrayList<MediaVotingFeedback> =  ArrayList<MediaVotingFeedback>()
    val refreshInterval: String = n.getTextForChild("refreshInterval")

    /**
     * Runs after feedbackNodes and feedbacks are set, because Kotlin runs initializers in
     * declaration order.
     */
    init {
        for (n in feedbackNodes) {
            feedbacks.add(MediaVotingFeedback(n))
        }
    }
}
