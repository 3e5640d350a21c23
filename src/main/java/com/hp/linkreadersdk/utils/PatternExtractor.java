package com.hp.linkreadersdk.utils;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.payoffs.RegexMatcher;

/**
 * The payoff parsers' RegexMatcher under the name the intent factories use.
 */
public class PatternExtractor extends RegexMatcher {

    public Optional<String> extractFirstMatchPattern(String pattern, String content) {
        return findGroup(pattern, content);
    }
}
