package at.privatra.sdk.ui.utils.rx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Applies [Schedulers.io] for [Observable.subscribeOn] and [Observable.observeOn] as well as default error
 * logging.
 */
internal fun <T> Observable<T>.subscribeIO(consumer: Consumer<in T>?): Disposable =
    this
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(object : Consumer<T> {
            // A null consumer still subscribes; items are dropped, errors logged by
            // IoErrorConsumer.
            override fun accept(t: T) {
                consumer?.accept(t)
            }
        }, IoErrorConsumer)

/**
 * Applies [Schedulers.io] for [Observable.subscribeOn] and [AndroidSchedulers.mainThread] for
 * [Observable.observeOn] as well as default error logging.
 */
internal fun <T> Observable<T>.subscribeMain(consumer: Consumer<in T>?): Disposable =
    this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Consumer<T> {
            // Items arrive on the Android main thread; a null consumer drops them.
            override fun accept(t: T) {
                consumer?.accept(t)
            }
        }, MainErrorConsumer)
