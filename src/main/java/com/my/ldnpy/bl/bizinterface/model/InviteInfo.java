package com.my.ldnpy.bl.bizinterface.model;

/**
 * The inviter's commission summary (request 1053): invited users, total commission and the
 * part still withdrawable.
 */
public class InviteInfo {
    /**
     * Counts and amounts come as text; parse them before doing arithmetic.
     */
    public String inviteNum;
    public String totalCash;
    public String cash;
}
