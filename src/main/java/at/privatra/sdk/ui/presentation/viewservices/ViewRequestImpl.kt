/*
 * Backs ViewRequest with a PublishSubject: raise delivers each model only to current subscribers,
 * and earlier models are never replayed.
 */
package at.privatra.sdk.ui.presentation.viewservices

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class ViewRequestImpl<TModel : Any> : ViewRequest<TModel> {

    private val subject: PublishSubject<TModel> = PublishSubject.create()

    override val notifications: Observable<TModel>
        get() = subject

    fun raise(model: TModel) {
        subject.onNext(model)
    }
}
