/*
 * Holds a title string and a padding flag as a Realm object with no primary key. Its public
 * getters and setters delegate to the realmGet$/realmSet$ methods, so a proxy can serve managed
 * objects.
 */
package dd.solverio.data.realm;

import io.realm.HeaderRealmObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class HeaderRealmObject extends RealmObject implements HeaderRealmObjectRealmProxyInterface {
    private String title;
    private boolean padding;

    public HeaderRealmObject() {
        // This branch runs only for a Realm proxy, which needs its object context set first.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public boolean isPadding() {
        return realmGet$padding();
    }

    public void setPadding(boolean padding) {
        realmSet$padding(padding);
    }

    @Override
    public boolean realmGet$padding() {
        return padding;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$padding(boolean padding) {
        this.padding = padding;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
