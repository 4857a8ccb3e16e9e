// Stand-in for Answers' search event (the analytics SDK is not served).
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {
    public SearchEvent putQuery(String query) {
        return putCustomAttribute("query", query);
    }
}
