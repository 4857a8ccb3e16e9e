// Stand-in for Answers' rating event (the analytics SDK is not served).
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent putRating(int rating) {
        return putCustomAttribute("rating", String.valueOf(rating));
    }

    public RatingEvent putContentName(String name) {
        return putCustomAttribute("contentName", name);
    }

    public RatingEvent putContentType(String type) {
        return putCustomAttribute("contentType", type);
    }
}
