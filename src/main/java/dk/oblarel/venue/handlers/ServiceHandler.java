/*
 * Wraps each backend request from VenueRestHandler in one RxJava pipeline and turns its outcome
 * into calls on an OnGetResponseCallback. Each method that calls VenueRestHandler starts the
 * request on the io scheduler, delivers results on the Android main thread, and resubscribes up to
 * mRetryTimes times after an error before the callback's onError is reached. Requests typed as a
 * bare Retrofit Response carry the HTTP status as a value, so their observers check isSuccessful()
 * themselves and wrap a failed status in an HttpException. Other requests pass the decoded body
 * straight to onSuccess. The only shared state is the context and the retry count, both assigned
 * only in the constructor, and getInstance hands out one lazily built instance.
 */
package dk.oblarel.venue.handlers;

import android.content.Context;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.models.venueapi.Customer;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.GeofenceConf;
import dk.oblarel.venue.models.venueapi.HomeElements;
import dk.oblarel.venue.models.venueapi.LendSeasonCardDto;
import dk.oblarel.venue.models.venueapi.Login;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.models.venueapi.NewCustomer;
import dk.oblarel.venue.models.venueapi.OneTimeToken;
import dk.oblarel.venue.models.venueapi.Order;
import dk.oblarel.venue.models.venueapi.OrderTransactionId;
import dk.oblarel.venue.models.venueapi.PaymentCard;
import dk.oblarel.venue.models.venueapi.PaymentUrls;
import dk.oblarel.venue.models.venueapi.PushToken;
import dk.oblarel.venue.models.venueapi.RedeemProducts;
import dk.oblarel.venue.models.venueapi.ResetPasswordRequest;
import dk.oblarel.venue.models.venueapi.ResetPasswordResp;
import dk.oblarel.venue.models.venueapi.Sellable;
import dk.oblarel.venue.models.venueapi.SellableCategory;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.models.venueapi.UpdateAddressDto;
import dk.oblarel.venue.models.venueapi.Voucher;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Class for handling communication with the server backend.
 */
public class ServiceHandler {

    /**
     * Passed to VenueRestHandler.getInstance at the start of every request method. The constructor
     * also uses it once to read the retry count from resources.
     */
    private Context mContext;

    /**
     * Number of extra subscriptions each pipeline's retry operator makes after an error, read once
     * from R.integer.retry_times. With a value of 3, a request that keeps failing is attempted 4
     * times in all before the callback sees the last error. RxJava rejects a negative count with
     * an IllegalArgumentException when the pipeline is assembled, which is thrown from the request
     * method on the caller's thread.
     */
    private int mRetryTimes;

    /**
     * Shared instance, null until the first getInstance call builds it.
     */
    private static ServiceHandler instance = null;

    /**
     * Builds the instance from the given context on first use. Later calls return that same object
     * and ignore their context argument, so the context and retry count of the first caller stay
     * in effect.
     */
    public static ServiceHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceHandler(context);
        }
        return instance;
    }

    /**
     * Public, so callers may build separate instances beside the shared one. Each instance reads
     * the retry count from resources here, once, and never rereads it.
     */
    public ServiceHandler(Context context) {
        mContext = context;
        mRetryTimes = context.getResources().getInteger(R.integer.retry_times);
    }

    /**
     * The address configurations are fetched from a caller-supplied URL. As in the other methods,
     * on failure the callback is given the throwable itself.
     */
    public void getAddressConfigurations(String configsURL, final OnGetResponseCallback<List<AddressConfiguration>> callback) {
        // subscribeOn moves the request onto an io thread, and observeOn moves every observer call
        // to the main thread. retry sits after observeOn, so each retry resubscribes the whole
        // chain and sends the request again from an io thread. The callback therefore always runs
        // on the main thread, whether it gets a result or an error.
        VenueRestHandler.getInstance(mContext).doGetAddressConfiguration(configsURL)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<AddressConfiguration>>() {
                    // Completion is only logged. The callback learns the outcome from onNext or
                    // onError alone and is never told when the stream ends.
                    @Override
                    public void onComplete() {
                        Timber.d("doGetAddressConfiguration().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Reached only after every retry has also failed. getMessage() can be null
                        // for some throwables, in which case the log line shows the text null.
                        Timber.e("doGetAddressConfiguration().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<AddressConfiguration> addressConfigurations) {
                        Timber.d("doGetAddressConfiguration().onNext()");
                        callback.onSuccess(addressConfigurations);
                    }

                    // The Disposable is dropped, so nothing here can cancel the request. It runs
                    // until it emits or fails, and the callback is still invoked then.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Same pipeline as the address configurations, and here too the original throwable is passed
     * to the callback.
     */
    public void getGeofenceConfigurations(String geofenceConfURL, final OnGetResponseCallback<List<GeofenceConf>> callback) {
        // Same threading and retry chain as getAddressConfigurations, with the URL supplied by the
        // caller and the list forwarded unchanged.
        VenueRestHandler.getInstance(mContext).doGetGeofenceConfigurations(geofenceConfURL)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<GeofenceConf>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetAddressConfiguration().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetAddressConfiguration().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<GeofenceConf> geofenceConfs) {
                        Timber.d("doGetAddressConfiguration().onNext()");
                        callback.onSuccess(geofenceConfs);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Hands the whole Response to the callback instead of only the Token body. On success the
     * caller can read the status and headers as well as body().
     */
    public void createCustomer(final NewCustomer customer, final OnGetResponseCallback<Response<Token>> callback) {
        VenueRestHandler.getInstance(mContext).doCreateCustomer(customer)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Token>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doCreateCustomer().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doCreateCustomer().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response<Token> response) {
                        Timber.d("doCreateCustomer().onNext()");
                        // A non-2xx reply arrives here as a value rather than as an error, so
                        // retry never repeats it. Wrapping it in HttpException sends it down the
                        // same onError path as a network failure, and the status code stays
                        // available through code().
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Unlike createCustomer, no status check happens here. Whatever Customer the observable emits
     * goes to onSuccess, and any failure the observable raises is retried before it reaches
     * onError.
     */
    public void getCustomer(int customerId, final OnGetResponseCallback<Customer> callback) {
        VenueRestHandler.getInstance(mContext).doGetCustomer(customerId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Customer>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetCustomer().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetCustomer().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Customer customer) {
                        Timber.d("doGetCustomer().onNext()");
                        callback.onSuccess(customer);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Sends the Login and forwards the decoded Token unchanged. Any error, whatever its cause,
     * triggers a resubscription, so the login is sent up to mRetryTimes more times before the
     * callback hears of it.
     */
    public void createToken(final Login login, final OnGetResponseCallback<Token> callback) {
        VenueRestHandler.getInstance(mContext).doCreateToken(login)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Token>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doCreateToken().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doCreateToken().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Token token) {
                        Timber.d("doCreateToken().onNext()");
                        callback.onSuccess(token);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Success means a 2xx status on a reply with no body. The Response<Void> is passed through so
     * the caller can still read its status code and headers.
     */
    public void validateToken(final OnGetResponseCallback<Response<Void>> callback) {
        VenueRestHandler.getInstance(mContext).doValidateToken()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doValidateToken().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doValidateToken().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        Timber.d("doValidateToken().onNext()");
                        // A failed status, for example 401, reaches the callback as an
                        // HttpException whose code() returns that number, so callers can tell it
                        // apart from an IOException-type network failure.
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }

    /**
     * The decoded ResetPasswordResp is forwarded as is. There is no isSuccessful() check because
     * the observable emits the body type, not a Response wrapper.
     */
    public void resetPassword(ResetPasswordRequest resetPasswordRequest, final OnGetResponseCallback<ResetPasswordResp> callback) {
        VenueRestHandler.getInstance(mContext).doResetPassword(resetPasswordRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<ResetPasswordResp>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doResetPassword().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doResetPassword().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(ResetPasswordResp resetPasswordResp) {
                        Timber.d("doResetPassword().onNext()");
                        callback.onSuccess(resetPasswordResp);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Fetches a OneTimeToken with no arguments from the caller and forwards it unchanged on the
     * main thread.
     */
    public void getOneTimeToken(final OnGetResponseCallback<OneTimeToken> callback) {
        VenueRestHandler.getInstance(mContext).doGetOneTimeToken()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<OneTimeToken>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetOneTimeToken().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetOneTimeToken().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(OneTimeToken oneTimeToken) {
                        Timber.d("doGetOneTimeToken().onNext()");
                        callback.onSuccess(oneTimeToken);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * The callback is typed String while the observable carries Response<Void>. On success, the
     * fixed text Success is reported and the Response itself is dropped, so the caller cannot read
     * headers or the status code on that path.
     */
    public void postPushToken(PushToken pushToken, final OnGetResponseCallback<String> callback) {
        VenueRestHandler.getInstance(mContext).doPostPushToken(pushToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetOneTimeToken().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetOneTimeToken().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        Timber.d("doGetOneTimeToken().onNext()");
                        // On failure the HttpException still holds the Response, so the status is
                        // not lost on the error path even though it is on the success path.
                        if (response.isSuccessful()) {
                            callback.onSuccess("Success");
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * An empty list from the observable is passed on as is. There is no separate empty case, and
     * no null check on the list.
     */
    public void getPaymentCards(final OnGetResponseCallback<List<PaymentCard>> callback) {
        VenueRestHandler.getInstance(mContext).doGetPaymentCards()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<PaymentCard>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetPaymentCards().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetPaymentCards().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<PaymentCard> paymentCards) {
                        Timber.d("doGetPaymentCards().onNext()");
                        callback.onSuccess(paymentCards);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Posts the PaymentUrls and reports a bare Response<Void> after checking its status. onNext
     * below declares a raw Response parameter, which still overrides the typed Observer method
     * because both erase to the same signature.
     */
    public void addPaymentCard(PaymentUrls paymentUrls, final OnGetResponseCallback<Response<Void>> callback) {
        VenueRestHandler.getInstance(mContext).doAddPaymentCard(paymentUrls)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetPaymentCards().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetPaymentCards().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response response) {
                        Timber.d("doGetPaymentCards().onNext()");
                        // The raw Response is handed to a callback typed Response<Void> through an
                        // unchecked conversion. Nothing is lost, since the body is Void anyway.
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Sends the Order as given and forwards the decoded OrderTransactionId unchanged. Only network
     * or parsing errors raised by the observable reach onError here.
     */
    public void createOrder(Order order, final OnGetResponseCallback<OrderTransactionId> callback) {
        VenueRestHandler.getInstance(mContext).doCreateOrder(order)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<OrderTransactionId>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doCreateOrder().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doCreateOrder().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(OrderTransactionId orderTransactionId) {
                        Timber.d("doCreateOrder().onNext()");
                        callback.onSuccess(orderTransactionId);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Passes the order id and the saved card id through unchanged. The reply is decoded as another
     * OrderTransactionId, which goes to onSuccess as is.
     */
    public void payWithSavedCard(int orderId, int paymentCardId, final OnGetResponseCallback<OrderTransactionId> callback) {
        VenueRestHandler.getInstance(mContext).doPayWithSavedCard(orderId, paymentCardId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<OrderTransactionId>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doPayWithSavedCard().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doPayWithSavedCard().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(OrderTransactionId tokenResponse) {
                        Timber.d("doPayWithSavedCard().onNext()");
                        callback.onSuccess(tokenResponse);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Combines an order id with PaymentUrls and, like addPaymentCard, answers with the raw
     * Response after checking its status.
     */
    public void payOrderWithPaymentMethod(int orderId, PaymentUrls paymentUrls, final OnGetResponseCallback<Response<Void>> callback) {
        VenueRestHandler.getInstance(mContext).doPayOrderWithPaymentMethod(orderId, paymentUrls)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doPayOrderWithPaymentMethod().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doPayOrderWithPaymentMethod().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response tokenResponse) {
                        Timber.d("doPayOrderWithPaymentMethod().onNext()");
                        // Only isSuccessful() is checked. The status code of a successful reply,
                        // 200 or 204 for instance, is left for the caller to read from the
                        // Response.
                        if (tokenResponse.isSuccessful()) {
                            callback.onSuccess(tokenResponse);
                        } else {
                            callback.onError(new HttpException(tokenResponse));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Forwards the home element list unchanged, including an empty one.
     */
    public void getHomeElements(final OnGetResponseCallback<List<HomeElements>> callback) {
        VenueRestHandler.getInstance(mContext).doGetHomeElements()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<HomeElements>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetHomeElements().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetHomeElements().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<HomeElements> homeElements) {
                        Timber.d("doGetHomeElements().onNext()");
                        callback.onSuccess(homeElements);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }

    /**
     * fromTime and toTime are strings passed through without parsing or validation, so their
     * format is decided further down. The message list is forwarded unchanged.
     */
    public void getPushMessages(String fromTime, String toTime, final OnGetResponseCallback<List<Message>> callback) {
        VenueRestHandler.getInstance(mContext).doGetPushMessages(fromTime, toTime)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<Message>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("getPushMessages().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("getPushMessages().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<Message> messages) {
                        Timber.d("getPushMessages().onNext()");
                        callback.onSuccess(messages);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }

    /**
     * Runs two requests and joins them. The events list is written into the CustomerProducts
     * object, which is then delivered as the single result.
     */
    public void getEventsAndCustomerProduct(final OnGetResponseCallback<CustomerProducts> callback) {
        // zipWith pairs the first emission of each source, and nothing is emitted until both have
        // produced a value. If either fails, the zipped observable fails, so retry resubscribes
        // and repeats both requests. With mRetryTimes at 2, three attempts in a row in which
        // either request fails send the error to the callback.
        Observable<CustomerProducts> observable =
                VenueRestHandler.getInstance(mContext).doGetEventElements()
                        .zipWith(VenueRestHandler.getInstance(mContext).doGetCustomerProducts(),
                        new BiFunction<List<Event>, CustomerProducts, CustomerProducts>() {
                            @Override
                            public CustomerProducts apply(List<Event> events, CustomerProducts customerProducts) throws Exception {
                                // Mutates and returns the CustomerProducts instance it was given.
                                // The callback therefore gets the fetched products object with its
                                // events set, not a new object. If this throws, the zipped stream
                                // fails and retry starts both requests again.
                                customerProducts.setAllEvents(events);
                                return customerProducts;
                            }
                        });

        // doOnError sits after retry, so it sees the error only once the retries are spent. That
        // error is then logged twice: once with its stack trace here and once with its message in
        // onError below.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable);
                    }
                }).subscribe(new Observer<CustomerProducts>() {
            @Override
            public void onComplete() { Timber.d("getEventsAndCustomerProduct().onCompleted()");}

            @Override
            public void onError(Throwable t) {
                Timber.e("getEventsAndCustomerProduct().onError(" + t.getMessage() + ")");
                callback.onError(t);
            }

            @Override
            public void onNext(CustomerProducts customerProducts) {
                Timber.d("getEventsAndCustomerProduct().onNext()");
                callback.onSuccess(customerProducts);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Forwards the voucher list unchanged. This pipeline calls getVouchers on VenueRestHandler
     * rather than a do-prefixed method.
     */
    public void getVouchers(final OnGetResponseCallback<List<Voucher>> callback) {
        VenueRestHandler.getInstance(mContext).getVouchers()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<Voucher>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetVoucherInfo().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetVoucherInfo().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<Voucher> response) {
                        Timber.d("doGetVoucherInfo().onNext()");
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Takes a long id, while claimVoucher and redeemVoucher take an int. An id above
     * Integer.MAX_VALUE, such as 3000000000, can be looked up here but cannot be passed to those
     * two without narrowing.
     */
    public void getVoucherInfo(long voucherID, final OnGetResponseCallback<Voucher> callback) {
        VenueRestHandler.getInstance(mContext).doGetVoucherInfo(voucherID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Voucher>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetVoucherInfo().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetVoucherInfo().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Voucher response) {
                        Timber.d("doGetVoucherInfo().onNext()");
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Forwards the Voucher decoded from the reply to onSuccess. No status check is made, because
     * the observable emits the body type.
     */
    public void claimVoucher(int voucherID, final OnGetResponseCallback<Voucher> callback) {
        VenueRestHandler.getInstance(mContext).doClaimVoucher(voucherID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Voucher>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doClaimVoucher().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doClaimVoucher().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Voucher response) {
                        Timber.d("doClaimVoucher().onNext()");
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Unlike claimVoucher, the reply has no body, so success is judged from the status alone and
     * the Response<Void> itself is handed on.
     */
    public void redeemVoucher(int voucherID, final OnGetResponseCallback<Response<Void>> callback) {
        VenueRestHandler.getInstance(mContext).doRedeemVoucher(voucherID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doClaimVoucher().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doClaimVoucher().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        Timber.d("doClaimVoucher().onNext()");
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * The venue API holds nothing for MobilePay: the payment is handed to the MobilePay app, so
     * the callback is answered at once, without a response.
     */
    public void getMobilePayInfo(final OnGetResponseCallback<Response> callback) {
        // Makes no request and no thread switch. onSuccess runs synchronously on the calling
        // thread with null, so callers must not dereference the argument.
        callback.onSuccess(null);
    }

    /**
     * Reads the error body of a Response as text. Any Throwable, including the
     * NullPointerException from a null errorBody() or an IOException while reading, is logged as a
     * warning and the initial value is returned instead. OkHttp bodies can be read only once, so a
     * second call on the same Response ends in the catch block.
     */
    private static String getErrorString(Response response) {
        String ret = "";
        try {
            ret = response.errorBody().string();
        } catch (Throwable t) {
            Timber.w(t);
        }
        return ret;
    }

    /**
     * The category string is passed through unchecked, and the resulting list is forwarded
     * unchanged.
     */
    public void getSellables(String category, final OnGetResponseCallback<List<Sellable>> callback) {
        VenueRestHandler.getInstance(mContext).doGetSellables(category)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<Sellable>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doGetSellables().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doGetSellables().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<Sellable> response) {
                        Timber.d("doGetSellables().onNext()");
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Takes no arguments and forwards the category list unchanged, on the same io-to-main-thread
     * chain with retries.
     */
    public void getSellablesCategories(final OnGetResponseCallback<List<SellableCategory>> callback) {
        VenueRestHandler.getInstance(mContext).doGetSellablesCategories()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<List<SellableCategory>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("getSellablesCategories().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("getSellablesCategories().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(List<SellableCategory> list) {
                        Timber.d("getSellablesCategories().onNext()");
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Reports success as Boolean true. A failed status goes to onError, so the callback never
     * receives false from this method.
     */
    public void redeemSellables(RedeemProducts redeemProducts, final OnGetResponseCallback<Boolean> callback) {
        VenueRestHandler.getInstance(mContext).doRedeemSellables(redeemProducts)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {
                        Timber.d("doRedeemSellables().onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e("doRedeemSellables().onError(" + t.getMessage() + ")");
                        callback.onError(t);
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        Timber.d("doRedeemSellables().onNext()");
                        if (response.isSuccessful()) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * The reply is typed Response<Error>, but its body is never read. A 2xx status yields true,
     * and any other status becomes an HttpException, from whose response() the caller can still
     * reach the error body. Unlike most methods here, this observer logs nothing.
     */
    public void updateCustomer(int customerID, UpdateAddressDto addressDto, final OnGetResponseCallback<Boolean> callback) {
        VenueRestHandler.getInstance(mContext).doUpdateCustomer(customerID, addressDto)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<dk.oblarel.venue.models.venueapi.Error>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onNext(Response<dk.oblarel.venue.models.venueapi.Error> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Same Boolean mapping as updateCustomer: true on a 2xx status, HttpException otherwise.
     * Errors are logged at warning level with their stack trace before they reach the callback.
     */
    public void lendSeasonCard(int customerId, LendSeasonCardDto lendSeasonCardDto, final OnGetResponseCallback<Boolean> callback) {
        VenueRestHandler.getInstance(mContext).lendSeasonCard(customerId, lendSeasonCardDto)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {}

                    @Override
                    public void onNext(Response<Void> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs only the final error, after mRetryTimes resubscriptions have
                        // failed. Failed statuses from onNext are not logged here, because they
                        // never pass through onError.
                        Timber.w(e);
                        callback.onError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {}
                });

    }

    /**
     * Takes the lend id along with the customer id and uses the same status-to-Boolean mapping as
     * lendSeasonCard, so success is only ever reported as true.
     */
    public void cancelLendSeasonCard(int customerId, int lendId, final OnGetResponseCallback<Boolean> callback) {
        VenueRestHandler.getInstance(mContext).cancelSeasonCardLend(customerId, lendId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(mRetryTimes)
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onComplete() {}

                    @Override
                    public void onNext(Response<Void> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(new HttpException(response));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in lendSeasonCard, only errors that exhausted the retries are logged.
                        // An HttpException built in onNext goes to the callback without a log
                        // line.
                        Timber.w(e);
                        callback.onError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {}
                });

    }
}
