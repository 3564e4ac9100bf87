/*
 * Plain holder for a payment bill's token id, agent id and bill number. The setters accept any
 * value, including null, without checks.
 */
package com.zalsaro.entity;

/**
 * A Heepay bill: its token, agent and bill number.
 */
public class HeepayModel {
    private String tokenId;
    private String agentId;
    private String billNo;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
