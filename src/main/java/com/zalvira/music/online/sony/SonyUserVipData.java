/*
 * Holds one user's Sony membership. SonyTrackLoader counts a user as a member only when
 * remainingDays is above 0, and treats a null result as no membership. The end date may be null
 * when unset.
 */
package com.zalvira.music.online.sony;

/** A user's Sony membership: days left (0 = none), end date, phone tail number and grade. */
public class SonyUserVipData {
    /**
     * Only values above 0 count as membership, so 0 and negative values both mean none.
     */
    private int remainingDays;
    private SonyUserEndDate endDate;
    private String phoneTailNo;
    private String gradeName;

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public SonyUserEndDate getEndDate() {
        return endDate;
    }

    public void setEndDate(SonyUserEndDate endDate) {
        this.endDate = endDate;
    }

    public String getPhoneTailNo() {
        return phoneTailNo;
    }

    public void setPhoneTailNo(String phoneTailNo) {
        this.phoneTailNo = phoneTailNo;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
