// Stand-in for Answers' custom event (the analytics SDK is not served).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String name) {
        putCustomAttribute("event", name);
    }
}
