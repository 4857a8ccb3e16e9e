/*
 * Realm-persisted user profile whose profile, display name and designer values reach the review
 * author getters.
 */
package dd.solverio.data.realm;

import io.realm.RealmObject;

public class UserRealmObject extends RealmObject {

    private int no;
    private String profile;
    private String displayName;
    private String designer;

    public UserRealmObject() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfile() {
        return profile;
    }

    public String getDesigner() { return designer; }
}
