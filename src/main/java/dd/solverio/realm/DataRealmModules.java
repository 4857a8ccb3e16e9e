/*
 * Declares a Realm module bundling the nine listed data model classes, so a Realm configuration
 * can name this module to define its schema as one unit.
 */
package dd.solverio.realm;

import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.data.realm.UserRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;

import io.realm.annotations.RealmModule;

/**
 * The class body stays empty because Realm reads only this annotation's class list; a new model
 * class must be added here to belong to this module.
 */
@RealmModule(classes = {
        WatchFaceRealmObject.class,
        DesignerRealmObject.class,
        BrandRealmObject.class,
        CategoryRealmObject.class,
        HelpRealmObject.class,
        NoticeRealmObject.class,
        ReviewRealmObject.class,
        UserRealmObject.class,
        HeaderRealmObject.class})
public class DataRealmModules {
}
