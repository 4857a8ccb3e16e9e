/*
 * Holds one help entry for Realm storage: a question and answer pair with a type, a language
 * string, an order number and creation and update dates, keyed by a string objectId. Nothing
 * outside the proxy interface can write its fields. Public getters delegate to the realmGet$
 * methods, so a Realm proxy serves managed objects and a plain instance returns its fields.
 */
package dd.solverio.data.realm;

import io.realm.HelpRealmObjectRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class HelpRealmObject extends RealmObject implements HelpRealmObjectRealmProxyInterface {
    /**
     * As the primary key, objectId must be unique among stored help entries.
     */
    @PrimaryKey
    private String objectId;
    private int no;

    private String answer;
    private String question;
    private String type;
    /**
     * On a plain instance this field defaults to 0, and the class does no sorting by it itself.
     */
    private int order;
    private Date createdAt;
    private Date updatedAt;
    private String lang;

    public HelpRealmObject() {
        // A Realm proxy sets up its object context here before any accessor is used. A plain
        // instance skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getObjectId() {
        return realmGet$objectId();
    }

    public String getAnswer() {
        return realmGet$answer();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public String getQuestion() {
        return realmGet$question();
    }

    public String getType() {
        return realmGet$type();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public String getLang() {
        return realmGet$lang();
    }

    /**
     * A Realm proxy overrides each accessor to read and write the stored row, so these bodies act
     * only on unmanaged instances.
     */
    @Override
    public String realmGet$answer() {
        return answer;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$lang() {
        return lang;
    }

    @Override
    public int realmGet$no() {
        return no;
    }

    @Override
    public String realmGet$objectId() {
        return objectId;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public String realmGet$question() {
        return question;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$answer(String answer) {
        this.answer = answer;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$lang(String lang) {
        this.lang = lang;
    }

    @Override
    public void realmSet$no(int no) {
        this.no = no;
    }

    @Override
    public void realmSet$objectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$question(String question) {
        this.question = question;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
