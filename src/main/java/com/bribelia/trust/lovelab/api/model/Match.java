/*
 * One match entry from the updates reply, holding counters, flags, dates, message and participant
 * lists and the other person's profile. Only person has a getter, so the other fields are
 * reachable only through toString.
 */
package com.bribelia.trust.lovelab.api.model;

import java.util.Date;
import java.util.List;

public class Match {

    private String mongoId;
    private String matchId;
    private boolean closed;
    private int commonFriendCount;
    private int commonLikeCount;
    private Date createdDate;
    private boolean dead;
    private Date lastActivityDate;
    private int messageCount;
    private List<Object> messages;
    private List<String> participants;
    private boolean pending;
    private boolean following;
    private boolean followingMoments;
    private MatchProfile person;

    public MatchProfile getPerson() {
        return person;
    }

    /**
     * Builds a one-line summary of every field. The _id and id values are wrapped in single quotes
     * and the rest are printed raw, so a null date, list or person prints as null.
     */
    @Override
    public String toString() {
        return "Match{" +
                "_id='" + mongoId + "\', " +
                "id='" + matchId + "\', " +
                "closed=" + closed +
                ", commonFriendCount=" + commonFriendCount +
                ", commonLikeCount=" + commonLikeCount +
                ", createdDate=" + createdDate +
                ", dead=" + dead +
                ", lastActivityDate=" + lastActivityDate +
                ", messageCount=" + messageCount +
                ", messages=" + messages +
                ", participants=" + participants +
                ", pending=" + pending +
                ", following=" + following +
                ", followingMoments=" + followingMoments +
                ", person=" + person +
                '}';
    }
}
