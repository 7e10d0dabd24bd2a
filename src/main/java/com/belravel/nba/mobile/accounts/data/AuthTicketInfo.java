package com.belravel.nba.mobile.accounts.data;

/**
 * A ticket the account server issued.
 */
public class AuthTicketInfo {

    public String ticket;
}
