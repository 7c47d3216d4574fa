/*
 * Represents one open accounts-receivable record for a company and customer: an invoice with its
 * dates, amounts, order reference, terms and type codes. It is a mutable bean of getters and
 * setters with no logic. Every string starts empty and every amount at 0, so a getter returns null
 * only after a caller has stored null.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class OpenAR {
    private String company = "";
    private String customer = "";
    private String inv = "";
    private String fileSeq = "";
    private String invDate = "";
    private String recType = "";
    /**
     * The amounts are boxed Doubles. Despite the 0D defaults, a null passed to a setter would make
     * later arithmetic that unboxes the value throw a NullPointerException.
     */
    private Double invAmt = 0D;
    private Double paidAmt = 0D;
    /**
     * dueAmount and currentAmount are stored as given and are not computed here from invAmt and
     * paidAmt, so whoever fills the record decides how they relate.
     */
    private Double dueAmount = 0D;
    private Double currentAmount = 0D;
    private String cuspo = "";
    private String dueDate = "";
    private String orderNo = "";
    private String bckOrd = "";
    private String terms = "";
    /**
     * invDateLong and dueDateLong are strings kept apart from invDate and dueDate. Nothing keeps
     * each pair in step, so updating a date means setting both of its fields.
     */
    private String invDateLong = "";
    private String dueDateLong = "";
    /**
     * ageCode, like recType and transType, is a free string, and no fixed set of values is
     * enforced here.
     */
    private String ageCode = "";
    private String transType = "";



    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getInv() {
        return inv;
    }

    public void setInv(String inv) {
        this.inv = inv;
    }

    public String getInvDate() {
        return invDate;
    }

    public void setInvDate(String invDate) {
        this.invDate = invDate;
    }

    public String getRecType() {
        return recType;
    }

    public void setRecType(String recType) {
        this.recType = recType;
    }

    public Double getInvAmt() {
        return invAmt;
    }

    public void setInvAmt(Double invAmt) {
        this.invAmt = invAmt;
    }

    public Double getPaidAmt() {
        return paidAmt;
    }

    public void setPaidAmt(Double paidAmt) {
        this.paidAmt = paidAmt;
    }

    public Double getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(Double dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getCuspo() {
        return cuspo;
    }

    public void setCuspo(String cuspo) {
        this.cuspo = cuspo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBckOrd() {
        return bckOrd;
    }

    public void setBckOrd(String bckOrd) {
        this.bckOrd = bckOrd;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public Double getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(Double currentAmount) {
        this.currentAmount = currentAmount;
    }

    public String getInvDateLong() {
        return invDateLong;
    }

    public void setInvDateLong(String invDateLong) {
        this.invDateLong = invDateLong;
    }

    public String getDueDateLong() {
        return dueDateLong;
    }

    public void setDueDateLong(String dueDateLong) {
        this.dueDateLong = dueDateLong;
    }

    public String getFileSeq() {
        return fileSeq;
    }

    public void setFileSeq(String fileSeq) {
        this.fileSeq = fileSeq;
    }

    public String getAgeCode() {
        return ageCode;
    }

    public void setAgeCode(String ageCode) {
        this.ageCode = ageCode;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
