/*
 * Contract for a phone-number payoff whose number carries zero or more type labels drawn from the
 * string constants below.
 */
package com.hp.linkreadersdk.payoff;

import java.util.List;

public interface PhoneCall extends Payoff {

    /**
     * PayoffPresenterFactory.getPhoneType compares these labels without regard to case, and it
     * maps only work, home, cell, fax and pager.
     */
    String TYPE_WORK = "work";
    String TYPE_HOME = "home";
    String TYPE_FAX = "fax";
    String TYPE_CELL = "cell";
    String TYPE_VIDEO = "video";
    String TYPE_PAGER = "pager";
    String TYPE_TEXT = "text";
    String TYPE_VOICE = "voice";
    String TYPE_TEXTPHONE = "textphone";

    String getPhoneNumber();


    List<String> getTypes();
}
