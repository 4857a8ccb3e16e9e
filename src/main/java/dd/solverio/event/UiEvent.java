/*
 * Two empty UI message types, told apart only by class.
 */
package dd.solverio.event;

public class UiEvent {
    public static class NewFeatureNotiCloseNotiEvent{

    }

    public static class NoticeReadedEvent{

    }
}
