/*
 * Plain holder pairing a numeric branch event code with its event data.
 */
package com.elnerio.orderserv.models;

public class BranchAppEvent {
    public int branchEventCode;
    public BranchEventData branchEventData;

}
