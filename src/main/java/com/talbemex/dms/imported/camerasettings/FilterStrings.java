/*
 * Checks candidate strings against one fixed target: exact equality, target containing the
 * candidate, or target starting with it. A null candidate never matches.
 */
package com.talbemex.dms.imported.camerasettings;

public class FilterStrings {
    private final String mTarget;

    FilterStrings(String target){mTarget = target;}
    boolean exactMatch(String s){
        if ((null != s) && !isComment(s)) {
            return mTarget.compareTo(s) == 0;
        }

        return false;
    }
    boolean contains(String s){
        if ((null != s) && !isComment(s)) {
            return mTarget.contains(s);
        }

        return false;
    }
    boolean startsWith(String s){
        if ((null != s) && !isComment(s)) {
            return mTarget.startsWith(s);
        }

        return false;
    }

    /**
     * A candidate such as "//x" counts as a comment, so all three checks return false for it.
     */
    private boolean isComment(String s){
        if(null == s)
            return false;

        return s.startsWith("//");
    }
}
