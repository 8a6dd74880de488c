/*
 * Holds the metadata filters for a standards search: author, topic, a grade range, a user,
 * keywords and a flag for searching user feedback. Author and topic default to ALL and both grades
 * to ANY_GRADE. getDisplayText turns the filters into a readable line, and toString gives a debug
 * form.
 */
package org.ixtetec.casaa.search;

import org.ixtetec.users.User;

public class MetadataConstraints {

    /**
     * getDisplayText shows any negative grade as ANY, not only this value.
     */
    public static final int ANY_GRADE = -1;
    public static final String ALL = "ALL";
    private String author = ALL;
    private String topic = ALL;
    private int startGrade = ANY_GRADE;
    private int endGrade = ANY_GRADE;
    private User user;
    private String keywords;
    /**
     * Neither constructor sets this, so it stays true until setSearchUserFeedback is called.
     */
    private boolean searchUserFeedback = true;

    public MetadataConstraints() {
    }

    /**
     * Values are stored as given, so a null author or topic replaces the ALL default.
     */
    public MetadataConstraints(String author, String topic, int startGrade, int endGrade, User user, String keywords) {
        super();
        this.author = author;
        this.topic = topic;
        this.startGrade = startGrade;
        this.endGrade = endGrade;
        this.user = user;
        this.keywords = keywords;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getEndGrade() {
        return endGrade;
    }

    public void setEndGrade(int endGrade) {
        this.endGrade = endGrade;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }


    public int getStartGrade() {
        return startGrade;
    }

    public void setStartGrade(int startGrade) {
        this.startGrade = startGrade;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSearchUserFeedback(boolean searchUserFeedback) {
        this.searchUserFeedback = searchUserFeedback;
    }

    /**
     * Leaves out keywords and the user-feedback flag.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("MetadataConstraints{");
        sb.append("author='").append(author).append("'");
        sb.append(", topic='").append(topic).append("'");
        sb.append(", startGrade=").append(startGrade);
        sb.append(", endGrade=").append(endGrade);
        sb.append(", user=").append(user);
        sb.append('}');
        return sb.toString();
    }

    public String getDisplayText() {
        StringBuffer sb = new StringBuffer();

        sb.append("Author: ").append(author);
        sb.append(" Topic: ").append(topic);
        sb.append(" Grade levels: ");
        // Example: startGrade 3 and endGrade -1 give "Grade levels: 3-ANY".
        String start = "ANY";
        if (startGrade >= 0)
            start = String.valueOf(startGrade);
        String end = "ANY";
        if (endGrade >= 0)
            end = String.valueOf(endGrade);
        sb.append(start).append("-").append(end);
        // Keywords start as null, so the no-argument constructor leaves this part out until
        // setKeywords gives a value.
        if (keywords != null)
            sb.append(" Keywords: ").append(keywords);
        return sb.toString();
    }

    public boolean searchUserFeedback() {
        return searchUserFeedback;
    }

}
