/*
 * Holds one question of a form as plain fields: its company, formID, revision, sectionID and
 * questionID, display and scoring settings, input limits, the answer given, a cartId, and its
 * section's description and sequence. Each accessor reads or writes one field with no checks, so
 * any rule linking the fields is left to callers.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class FormQuestion {

    private String company = "";
    private String formID = "";
    /**
     * The fields company, formID, revision and sectionID also appear in FormSection, but no code
     * here links the two objects.
     */
    private int revision =0;
    private int sectionID =0;
    private int questionID =0;
    private String description="";
    private int displaySeqence=0;
    private boolean allowNAResponse=false;
    private String questionType="";
    /**
     * minScore and maxScore start at 0 and are not checked against each other or against the
     * answer, so a minScore above maxScore is stored unchanged.
     */
    private int minScore=0;
    private int maxScore=0;
    /**
     * textSize and noOfDecimals are stored as given; no method here applies them to answer.
     */
    private int textSize=0;
    private int noOfDecimals=0;
    /**
     * answer is kept as a string whatever questionType is, so a numeric reply such as 3.5 is held
     * as the text "3.5" and is not parsed here.
     */
    private String answer="";
    private String cartId ="";
    /**
     * sectionDesc and sectionSeq are held apart from any FormSection object, and nothing keeps
     * them in step with that section's description or displaySeqence.
     */
    private String sectionDesc = "";
    private int sectionSeq=0;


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

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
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

    public boolean isAllowNAResponse() {
        return allowNAResponse;
    }

    public void setAllowNAResponse(boolean allowNAResponse) {
        this.allowNAResponse = allowNAResponse;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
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

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getNoOfDecimals() {
        return noOfDecimals;
    }

    public void setNoOfDecimals(int noOfDecimals) {
        this.noOfDecimals = noOfDecimals;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getSectionDesc() {
        return sectionDesc;
    }

    public void setSectionDesc(String sectionDesc) {
        this.sectionDesc = sectionDesc;
    }

    public int getSectionSeq() {
        return sectionSeq;
    }

    public void setSectionSeq(int sectionSeq) {
        this.sectionSeq = sectionSeq;
    }

}
