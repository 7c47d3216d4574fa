/*
 * Holds one section of a form: its company, formID, revision and sectionID, a description and
 * display sequence, a score range and an allowNAResponse flag. Each field has a plain getter and
 * setter with no checks.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class FormSection {

    private String company = "";
    private String formID = "";
    private int revision =0;
    private int sectionID =0;
    private String description="";
    private int displaySeqence=0;
    /**
     * minScore and maxScore both start at 0 and are not compared, so a setter call that leaves
     * minScore above maxScore is accepted.
     */
    private int minScore=0;
    private int maxScore=0;
    /**
     * allowNAResponse is a primitive boolean starting false, and its getter uses the is-prefix
     * that the JavaBeans convention gives booleans.
     */
    private boolean allowNAResponse=false;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFormID() {
        return formID;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDisplaySeqence() {
        return displaySeqence;
    }

    public void setDisplaySeqence(int displaySeqence) {
        this.displaySeqence = displaySeqence;
    }

    public int getMinScore() {
        return minScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public boolean isAllowNAResponse() {
        return allowNAResponse;
    }

    public void setAllowNAResponse(boolean allowNAResponse) {
        this.allowNAResponse = allowNAResponse;
    }
}
