/*
 * Small helpers that compile a pattern case-insensitively on every call, search anywhere in the
 * content with find, and return captured groups of the first match.
 */
package com.hp.linkreadersdk.payoffs;

import com.google.common.base.Optional;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher {


    public Optional<String> findGroup(String pattern, String content){
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        if (m.find()) {
            // Returns group 1 of the first match, or absent when nothing matches.
            return Optional.of(m.group(1));
        }
        return Optional.absent();
    }

    public String[] findGroups(String pattern, String content, int numberOfGroups){
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        if (m.find()) {
            // The array has exactly numberOfGroups entries, with null for groups that took no part
            // in the match; asking for more groups than the pattern has makes Matcher.group throw
            // IndexOutOfBoundsException.
            String [] groups = new String[numberOfGroups];
            for (int i = 0; i < numberOfGroups; i++) {
                groups[i] = m.group(i + 1);
            }
            return groups;
        }
        return new String[0];
    }
}
