/*
 * Collects thirteen values in one mutable bean: ten ints and three Strings (answer, rightAnswer,
 * learnNumber), each with its own getter and setter pair. No method relates one field to another.
 * rightFlag and rightNumber are stored as given, never derived here from answer or rightAnswer.
 */
package jd.xbl.selectdetect.model;

public class Result {
    private int chapterId;
    private int classId;
    private int zuoyeId;
    private int zuoyeJiluId;
    private int zuoyeJiluTiId;
    private int userId;
    private int subNumber;
    private int questionId;
    private String answer;
    /**
     * rightFlag is a plain int that defaults to 0 and has no range check. It is set independently
     * of answer and rightAnswer.
     */
    private int rightFlag;
    private String rightAnswer;
    /**
     * learnNumber is a String, unlike the int ids above. It keeps any leading zeros or non-digit
     * characters and reads null until it is set.
     */
    private String learnNumber;
    /**
     * rightNumber also defaults to 0 and is separate from rightFlag; neither setter touches the
     * other field.
     */
    private int rightNumber;

    /**
     * These accessors come before the others, but member order has no effect. Each pair reads and
     * writes only its own field.
     */
    public String getLearnNumber() {
        return learnNumber;
    }

    public void setLearnNumber(String learnNumber) {
        this.learnNumber = learnNumber;
    }

    public int getRightNumber() {
        return rightNumber;
    }

    public void setRightNumber(int rightNumber) {
        this.rightNumber = rightNumber;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getZuoyeId() {
        return zuoyeId;
    }

    public void setZuoyeId(int zuoyeId) {
        this.zuoyeId = zuoyeId;
    }

    public int getZuoyeJiluId() {
        return zuoyeJiluId;
    }

    public void setZuoyeJiluId(int zuoyeJiluId) {
        this.zuoyeJiluId = zuoyeJiluId;
    }

    public int getZuoyeJiluTiId() {
        return zuoyeJiluTiId;
    }

    public void setZuoyeJiluTiId(int zuoyeJiluTiId) {
        this.zuoyeJiluTiId = zuoyeJiluTiId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public void setSubNumber(int subNumber) {
        this.subNumber = subNumber;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getRightFlag() {
        return rightFlag;
    }

    public void setRightFlag(int rightFlag) {
        this.rightFlag = rightFlag;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}
