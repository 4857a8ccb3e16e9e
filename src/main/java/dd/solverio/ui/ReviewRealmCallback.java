/*
 * Holds an adapter, a Realm and a review objectId for an API callback. On success it looks up the
 * stored review with that objectId and then begins and commits a Realm transaction, while failures
 * are ignored.
 */
package dd.solverio.ui;

import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.store.ApiStore;

import io.realm.Realm;
import io.realm.RealmQuery;

class ReviewRealmCallback implements ApiStore.ApiCallback<ReviewRealmObject> {
    final ReviewRealmAdapter adapter;
    final Realm realm;
    final String reviewObjectId;

    ReviewRealmCallback(final ReviewRealmAdapter adapter, final Realm realm, final String reviewObjectId) {
        this.adapter = adapter;
        this.realm = realm;
        this.reviewObjectId = reviewObjectId;
    }

    @Override
    public void onSuccess(final ReviewRealmObject review) {
        final ReviewRealmObject oldReview = RealmQuery.createQuery(realm, ReviewRealmObject.class).equalTo("objectId", reviewObjectId).findFirst();

        realm.beginTransaction();
        realm.commitTransaction();
    }

    @Override
    public void onFailed(final Throwable error) {

    }

}
