/*
 * Exposes a stream of models that a view can subscribe to.
 */
package at.privatra.sdk.ui.presentation.viewservices

import io.reactivex.Observable

interface ViewRequest<TModel> {

    val notifications: Observable<TModel>

}
