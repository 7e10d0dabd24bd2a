/*
 * Declares a voting request from choice, range and text input, plus an offset.
 */
package com.belravel.nba.mobile.media.voting

class MediaVotingRequest(
    choiceId: String,
    rangeInput: String,
    textInput: String,
    offset: Int
)
