/*
 * Builds one HTTP layer for the app and hands out RxJava Observables for the venue backend. A
 * single OkHttp client adds JSON content type, a filtered user agent, the bearer token, a device
 * id and model, and the device language to every request. It also appends clientName=VenueApp to
 * the query and logs each request at basic level. That client backs four Retrofit interfaces:
 * three rooted at the selected club's host and one at its shop address. The do... methods pass
 * those Observables straight to callers, while the club list is fetched with a raw OkHttp call and
 * a callback. The handler is a lazily created singleton, and changing the club or token rebuilds
 * the client and every service; Observables created earlier keep the client they were built with.
 */
package dk.oblarel.venue.handlers;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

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
import dk.oblarel.venue.models.venueapi.WebContent;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.services.webcontent.WebContentLabel;
import dk.oblarel.venue.utils.PhoneInformation;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import timber.log.Timber;

/**
 * Main handler for all requests.
 * Builds the Retrofit services against the selected club's host and shop.
 */

public class VenueRestHandler {

    /**
     * Mobile VenueService factory
     */
    private IVenueAppServiceFactory mVenueAppServiceFactory;
    /**
     * Core service for config, customer, token, payment card and order calls, rooted at the club
     * host.
     */
    private IVenueCoreServiceFactory mVenueCoreServiceFactory;
    /**
     * Admittance service for kiosk sellables and redemption, rooted at the club host.
     */
    private IVenueAdmittanceServiceFactory mVenueAdmittanceServiceFactory;
    /**
     * The one service rooted at the club's shop address instead of its host; it serves CMS web
     * content.
     */
    private IVenueShopServiceFactory mVenueShopServiceFactory;

    /**
     * Created once by getInstance and never reset, so the first caller's Context stays for the
     * life of the process.
     */
    private static VenueRestHandler mInstance;

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_TYPE_VALUE = "application/json; charset=utf-8";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private final Context mContext;
    /**
     * Club the services were last built from; setmAuthorizationToken rebuilds against this value.
     */
    private ClubConfiguration mSelectedClub;
    /**
     * Shared by every Retrofit converter and the club configuration parser, so Date fields are
     * read and written as yyyy-MM-dd HH:mm:ss in both.
     */
    private final Gson mGson;
    /**
     * Replaced whenever the token or club changes; services built earlier keep the client they
     * were given.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Static, so it outlives any one client; the header interceptor reads it at request time
     * rather than when the client is built.
     */
    private static String mAuthorizationToken;
    private boolean mUseApiAry;

    private VenueRestHandler(Context context, ClubConfiguration selectedClub) {

        this.mContext = context;

        mGson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // Must be set before httpClientFactory runs, because the Device-Model header value is
        // fixed from this flag when the client is built.
        mUseApiAry = mContext.getResources().getBoolean(R.bool.useApiary);
        // updateSelectedClub below builds its own client and replaces this one straight away.
        mOkHttpClient = httpClientFactory(mContext);
        updateSelectedClub(selectedClub);
    }

    /**
     * Rebuilds the client first, because each factory method reads mOkHttpClient, then rebuilds
     * all four services. Exceptions are recorded to Crashlytics and logged, never thrown. With a
     * null club the app service step returns early and the core step throws on getHost, so the
     * remaining services keep their earlier instances, which are null on first construction.
     */
    public void updateSelectedClub(ClubConfiguration clubConfiguration) {

        try {
            mOkHttpClient = httpClientFactory(mContext);
            mSelectedClub = clubConfiguration;
            updateMVenueServiceFactory(mSelectedClub);
            updateVenueCoreServiceFactory(mSelectedClub);
            updateVenueAdmittanceServiceFactory(mSelectedClub);
            updateVenueShopServiceFactory(mSelectedClub);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Timber.e(e);
        }
    }


    private void updateVenueAdmittanceServiceFactory(ClubConfiguration clubConfiguration) {
        final String host = clubConfiguration.getHost();
        final String baseurl = host.contains("http") ? host : "https://" + host;
        mVenueAdmittanceServiceFactory = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build().create(IVenueAdmittanceServiceFactory.class);
    }

    /**
     * Same URL rule and converters as the admittance service, bound to the core interface.
     */
    private void updateVenueCoreServiceFactory(ClubConfiguration clubConfiguration) {
        final String host = clubConfiguration.getHost();
        final String baseurl = host.contains("http") ? host : "https://" + host;
        mVenueCoreServiceFactory = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build().create(IVenueCoreServiceFactory.class);
    }

    private void updateMVenueServiceFactory(ClubConfiguration clubConfiguration) {

        // Leaves the previous mVenueAppServiceFactory in place when no club is given.
        if (clubConfiguration == null) {
            return;
        }

        final String host = clubConfiguration.getHost();
        final String baseurl = host.contains("http") ? host : "https://" + host;
        mVenueAppServiceFactory = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build().create(IVenueAppServiceFactory.class);
    }


    // Shop url instead of Host
    private void updateVenueShopServiceFactory(ClubConfiguration clubConfiguration) {
        // Same URL rule as the host-based services, applied to getShop, which must be non-null.
        final String shop = clubConfiguration.getShop();
        final String baseurl = shop.contains("http") ? shop : "https://" + shop;
        mVenueShopServiceFactory = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build().create(IVenueShopServiceFactory.class);
    }

    /**
     * Builds a new client on every call. Its three application interceptors run in the order
     * added: headers, then clientName, then logging, so the log line shows the final URL with
     * clientName.
     */
    private OkHttpClient httpClientFactory(final Context c) {

        // App name, " v" and the app version, so a name N with version 2.1 gives "N v2.1".
        final String userAgent = c.getResources().getString(R.string.app_name) + " v" + PhoneInformation.getInstance(c).getAppVersion();
        // OkHttp rejects non-ASCII characters in header values, so the letters ö, æ, ø and å are
        // swapped for ASCII spellings; a name with å gets aa instead.
        final String userAgentFiltered = userAgent
                .replace("\u00f6", "o")
                .replace("\u00e6", "ae")
                .replace("\u00f8", "o")
                .replace("\u00e5", "aa");

        //If we use apiary set a static device model for all requests
        final String deviceModel = mUseApiAry ? "iPhone 6S" : PhoneInformation.getInstance(c).getDeviceModel();

        // Uses addHeader, so a header already set on the request is sent twice, not replaced.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // mAuthorizationToken and the pseudo id are looked up on every request, so a token
                // set after this client was built still applies.
                builder.addHeader(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_VALUE)
                        .addHeader("User-Agent", userAgentFiltered)
                        .addHeader("Authorization", "Bearer " + mAuthorizationToken)
                        .addHeader("Device-Pseudo-Id", PhoneInformation.getInstance(c).getUniquePseudoId())
                        .addHeader("Device-Model", deviceModel)
                        .addHeader(HEADER_ACCEPT_LANGUAGE, Locale.getDefault().getLanguage());
                return chain.proceed(builder.build());
            }
        };

        // Appends clientName=VenueApp after any query the interface already has, so
        // messages?from=a&to=b becomes messages?from=a&to=b&clientName=VenueApp.
        final Interceptor clientNameInterceptor = chain -> {

            final Request original = chain.request();
            final HttpUrl originalHttpUrl = original.url();
            final HttpUrl url = originalHttpUrl.newBuilder()
                    .addQueryParameter("clientName", "VenueApp")
                    .build();

            final Request.Builder builder = original.newBuilder().url(url);
            final Request request = builder.build();
            return chain.proceed(request);
        };

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response status, size and timing, not headers
        // or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return new OkHttpClient()
                .newBuilder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(clientNameInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }

    /**
     * Retrieves the authorization token from the standing JWT token on the phone
     *
     * @param context A context
     * @return the current token as string
     */
    private static String getCurrentToken(Context context) {
        // Returns null when no JWT is stored; mAuthorizationToken then stays null, and the next
        // getInstance call looks again.
        final Token token = TokenHandler.Companion.instance(context).getJwtToken();
        if (token != null)
            return token.getToken();
        return null;
    }

    /**
     * Get instance of VenueRestHandler with a default token from the TokenHandler
     */
    public static VenueRestHandler getInstance(Context context) {
        // Runs on every call until a token is found, whether or not the instance already exists.
        if (mAuthorizationToken == null) {
            mAuthorizationToken = getCurrentToken(context);
        }

        // Built only once; later callers' contexts are ignored, and switching clubs must go
        // through updateSelectedClub.
        if (mInstance == null) {
            final ClubConfiguration selectedClub = ClubConfigurationService.Companion.getSelectedClub(context);
            // defaultHost only feeds the log line; the constructor gets the club itself, which may
            // be null.
            String defaultHost = "";

            if (selectedClub != null && selectedClub.getHost() != null && !selectedClub.getHost().isEmpty()) {
                defaultHost = selectedClub.getHost();
            }

            Timber.d("Default host: %s", defaultHost);
            mInstance = new VenueRestHandler(context, selectedClub);
        }
        return mInstance;
    }

    /**
     * Stores the token and rebuilds the client and all services against the current club. Nothing
     * here catches exceptions, so with no selected club the host lookup throws to the caller.
     */
    public void setmAuthorizationToken(String token) {
        mAuthorizationToken = token;
        mOkHttpClient = httpClientFactory(mContext);
        updateMVenueServiceFactory(mSelectedClub);
        updateVenueCoreServiceFactory(mSelectedClub);
        updateVenueAdmittanceServiceFactory(mSelectedClub);
        updateVenueShopServiceFactory(mSelectedClub);
    }

    //this call is used to get all the configurations for all environments
    public void doGetClubConfigurations(Context c, final OnGetResponseCallback<List<ClubConfiguration>> callback) {
        String lang = Locale.getDefault().getLanguage();
        // Fetched with the shared client, so this URL also gets the headers and the clientName
        // parameter.
        String url = c.getString(R.string.configuration_url);
        Request request = new Request.Builder().url(url).build();
        // enqueue runs both callbacks on an OkHttp background thread, so callers must switch
        // threads before touching UI.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e);
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status or a malformed body is reported through onError. An
                // empty body yields a null list.
                if (!response.isSuccessful()) {
                    response.close();
                    if (callback != null) {
                        callback.onError(new IOException("Unexpected status " + response.code()));
                    }
                    return;
                }
                // string() reads the whole body and closes it, so no separate close is needed on
                // this path.
                String body = response.body().string();
                // The anonymous TypeToken subclass keeps the generic ArrayList<ClubConfiguration>
                // type, which a class literal would lose to erasure.
                Type listType = new TypeToken<ArrayList<ClubConfiguration>>() {
                }.getType();
                List<ClubConfiguration> clubConfigurations;
                try {
                    clubConfigurations = mGson.fromJson(body, listType);
                } catch (JsonParseException e) {
                    Timber.e(e);
                    if (callback != null) {
                        callback.onError(new IOException(e));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(clubConfigurations);
                }

            }
        });
    }

    public Observable<List<AddressConfiguration>> doGetAddressConfiguration(String countryCode) {

        // countryCode is sent as the languageCode query, so "dk" gives
        // /api/core/config/address?languageCode=dk&clientName=VenueApp.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.getAddressConfiguration(countryCode);

        return mVenueCoreServiceFactory.getAddressConfiguration(countryCode);
    }

    public Observable<List<GeofenceConf>> doGetGeofenceConfigurations(String languageCode) {

        // The interface path has no leading slash, so it resolves below the base URL's path rather
        // than at the host root.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.getGeofenceConfiguration(languageCode);

        return mVenueCoreServiceFactory.getGeofenceConfiguration(languageCode);
    }

    public Observable<retrofit2.Response<Token>> doCreateCustomer(NewCustomer customer) {

        // Wrapped in retrofit2.Response, so a non-2xx status arrives through onNext with its code,
        // not through onError.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.createAccount(customer);

        return mVenueCoreServiceFactory.createAccount(customer);
    }

    public Observable<Customer> doGetCustomer(final int customerId) {

        // customerId fills the path segment, so 42 gives /api/core/customer/42.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.getCustomer(customerId);

        return mVenueCoreServiceFactory.getCustomer(customerId);
    }


    public Observable<Token> doCreateToken(final Login login) {

        // Changes the caller's Login before sending: model M on OS version 13 gives "M - Android -
        // 13", or the fixed model when the apiary flag is set.
        String deviceModel = mUseApiAry ? "iPhone 6S" : PhoneInformation.getInstance(mContext).getDeviceModel() + " - Android - " + PhoneInformation.getInstance(mContext).getOSVersion();

        login.setClientName("VenueApp");
        login.setClientOS(deviceModel);

        if (mUseApiAry)
            return mVenueCoreServiceFactory.createToken(login);

        return mVenueCoreServiceFactory.createToken(login);
    }

    public Observable<retrofit2.Response<Void>> doValidateToken() {

        // Sends no body; validity is read from the status of the returned Response, checked
        // against the bearer token the header interceptor adds.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.validateToken();

        return mVenueCoreServiceFactory.validateToken();
    }

    public Observable<ResetPasswordResp> doResetPassword(final ResetPasswordRequest request) {

        // The request object is posted as the JSON body to the resetpass path.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.resetPassword(request);

        return mVenueCoreServiceFactory.resetPassword(request);
    }

    public Observable<List<PaymentCard>> doGetPaymentCards() {

        // Lists the cards of the customer identified by the bearer token; no customer id is sent.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.getPaymentCards();

        return mVenueCoreServiceFactory.getPaymentCards();
    }

    public Observable<OneTimeToken> doGetOneTimeToken() {

        // Maps to a POST with no body; the token comes back in the response.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.getOneTimeToken();

        return mVenueCoreServiceFactory.getOneTimeToken();
    }

    public Observable<retrofit2.Response<Void>> doPostPushToken(final PushToken pushToken) {

        // Only the status matters, so the body type is Void.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.postPushToken(pushToken);

        return mVenueCoreServiceFactory.postPushToken(pushToken);
    }

    public Observable<retrofit2.Response<Void>> doAddPaymentCard(PaymentUrls paymentUrl) {

        // PaymentUrls is posted as the body; callers read the outcome from the Response status.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.addPaymentCard(paymentUrl);

        return mVenueCoreServiceFactory.addPaymentCard(paymentUrl);
    }

    public Observable<retrofit2.Response<dk.oblarel.venue.models.venueapi.Error>> doUpdateCustomer(int customerId, UpdateAddressDto address) {

        // The address DTO is POSTed to the same customer path that doGetCustomer reads, and the
        // response body is parsed as the Error model.
        return mVenueCoreServiceFactory.updateCustomer(customerId, address);
    }

    public Observable<OrderTransactionId> doCreateOrder(final Order order) {

        // The whole Order goes in one POST; the returned OrderTransactionId identifies the
        // transaction.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.createOrder(order);

        return mVenueCoreServiceFactory.createOrder(order);
    }

    public Observable<OrderTransactionId> doPayWithSavedCard(final int orderId, final int paymentCardId) {

        // Both ids become path segments, so order 7 with card 3 gives
        // /api/core/order/7/ordertransaction/savedcard/3.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.payWithSavedCard(orderId, paymentCardId);

        return mVenueCoreServiceFactory.payWithSavedCard(orderId, paymentCardId);
    }

    public Observable<retrofit2.Response<Void>> doPayOrderWithPaymentMethod(final int orderId,
                                                                            final PaymentUrls paymentUrl) {

        // Posts PaymentUrls to the order's transaction path; unlike doPayWithSavedCard, only the
        // Response status comes back.
        if (mUseApiAry)
            return mVenueCoreServiceFactory.payOrderWithPaymentMethod(orderId, paymentUrl);

        return mVenueCoreServiceFactory.payOrderWithPaymentMethod(orderId, paymentUrl);
    }

    public Observable<List<HomeElements>> doGetHomeElements() {

        // Served by the app service, which resolves /api/venueapp paths at the host root.
        if (mUseApiAry)
            return mVenueAppServiceFactory.getHome();

        return mVenueAppServiceFactory.getHome();
    }

    public Observable<List<Event>> doGetEventElements() {

        // Returns the whole event list in one response, with no paging parameters.
        if (mUseApiAry)
            return mVenueAppServiceFactory.getEvents();

        return mVenueAppServiceFactory.getEvents();
    }

    public Observable<CustomerProducts> doGetCustomerProducts() {

        // A single CustomerProducts object, not a list.
        if (mUseApiAry)
            return mVenueAppServiceFactory.getCustomerProducts();

        return mVenueAppServiceFactory.getCustomerProducts();
    }


    public Observable<List<Message>> doGetPushMessages(final String from, final String to) {

        // from and to are sent unchanged as query strings; Retrofit leaves out a parameter whose
        // value is null.
        if (mUseApiAry)
            return mVenueAppServiceFactory.getPushMessages(from, to);

        return mVenueAppServiceFactory.getPushMessages(from, to);
    }

    public Observable<List<Sellable>> doGetSellables(final String sellableCategoryId) {

        // categoryId is a string query, and a null id drops the parameter.
        return mVenueAdmittanceServiceFactory.getSellables(sellableCategoryId);
    }

    public Observable<List<SellableCategory>> doGetSellablesCategories() {

        // Takes no arguments; the categories come from the kiosk categories path.
        return mVenueAdmittanceServiceFactory.getSellablesCategories();
    }

    public Observable<retrofit2.Response<Void>> doRedeemSellables(final RedeemProducts redeemProducts) {

        // Only the status is returned, as a Response with a Void body.
        if (mUseApiAry)
            return mVenueAdmittanceServiceFactory.redeemSellable(redeemProducts);

        return mVenueAdmittanceServiceFactory.redeemSellable(redeemProducts);
    }

    public Observable<List<Voucher>> getVouchers() {

        // Lists vouchers for the token's customer; no id is sent.
        if (mUseApiAry)
            return mVenueAppServiceFactory.getVouchers();

        return mVenueAppServiceFactory.getVouchers();
    }

    public Observable<Voucher> doGetVoucherInfo(final long voucherId) {

        // GET on the voucher path; doClaimVoucher sends a POST to the same path.
        if (mUseApiAry)
            return mVenueAppServiceFactory.getVoucherInfo(voucherId);

        return mVenueAppServiceFactory.getVoucherInfo(voucherId);
    }

    public Observable<Voucher> doClaimVoucher(final long voucherId) {

        // Claiming returns the updated Voucher body.
        if (mUseApiAry)
            return mVenueAppServiceFactory.claimVoucher(voucherId);

        return mVenueAppServiceFactory.claimVoucher(voucherId);
    }

    public Observable<retrofit2.Response<Void>> doRedeemVoucher(long voucherId) {

        // Uses the vouchercode path, not the voucher path that info and claim share.
        if (mUseApiAry)
            return mVenueAppServiceFactory.redeemVoucher(voucherId);

        return mVenueAppServiceFactory.redeemVoucher(voucherId);
    }


    /**
     * Returns null instead of an Observable when building the call throws, for example when the
     * shop service was never built, so callers must check for null. Failures of the request itself
     * still arrive through the Observable.
     */
    public Observable<retrofit2.Response<WebContent>> doGetWebcontent(WebContentLabel webContentLabel) {
        Observable<retrofit2.Response<WebContent>> webContentResponse;

        try {
            // The label's string value becomes cms__content_label, added after the page_label and
            // mode parameters fixed in the interface path.
            webContentResponse = mVenueShopServiceFactory.doGetWebcontent(webContentLabel.getStringValue());
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            webContentResponse = null;
        }

        return webContentResponse;
    }

    public Observable<retrofit2.Response<Void>> lendSeasonCard(int seasonCardId, LendSeasonCardDto dto) {
        // PUT with the DTO as body; the season card id fills the path.
        return mVenueAppServiceFactory.lendSeasonCard(seasonCardId, dto);
    }

    public Observable<retrofit2.Response<Void>> cancelSeasonCardLend(int seasonCardId, int customerId) {
        // Both ids fill the DELETE path; that path has no leading slash, so it resolves below the
        // base URL's path.
        return mVenueAppServiceFactory.cancelSeasonCardLend(seasonCardId, customerId);
    }

    private SSLSocketFactory getUntrustedSslFactory() {
        try {
            // Uses the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());

            SSLSocketFactory ssfFactory = sc.getSocketFactory();
            return ssfFactory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Venue app calls: home, events, products, messages, vouchers and season cards
     */
    interface IVenueAppServiceFactory {


        /**
         * Paths with a leading slash replace any path in the base URL, so this resolves to
         * host/api/venueapp/home.
         */
        @GET("/api/venueapp/home")
        Observable<List<HomeElements>> getHome();

        @GET("/api/venueapp/events")
        Observable<List<Event>> getEvents();

        @GET("/api/venueapp/products")
        Observable<CustomerProducts> getCustomerProducts();

        @GET("/api/venueapp/messages")
        Observable<List<Message>> getPushMessages(@Query("from") String from,
                                                  @Query("to") String to);

        @GET("/api/venueapp/vouchers")
        Observable<List<Voucher>> getVouchers();

        @GET("/api/venueapp/vouchers/voucher/{voucherId}")
        Observable<Voucher> getVoucherInfo(@Path("voucherId") long voucherId);

        /**
         * Same path as getVoucherInfo; the HTTP method alone tells claiming apart from reading.
         */
        @POST("/api/venueapp/vouchers/voucher/{voucherId}")
        Observable<Voucher> claimVoucher(@Path("voucherId") long voucherId);

        @POST("/api/venueapp/vouchers/vouchercode/{voucherId}")
        Observable<retrofit2.Response<Void>> redeemVoucher(@Path("voucherId") long voucherId);

        /**
         * Seasoncard related calls
         */
        @PUT("/api/venueapp/seasonCard/{seasonCardId}/lend")
        Observable<retrofit2.Response<Void>> lendSeasonCard(@Path("seasonCardId") int seasonCardId, @Body LendSeasonCardDto dto);

        /**
         * No leading slash here, unlike the other paths in this interface, so it resolves relative
         * to the base URL's path.
         */
        @DELETE("api/venueapp/seasonCard/{seasonCardId}/lend/{customerId}")
        Observable<retrofit2.Response<Void>> cancelSeasonCardLend(@Path("seasonCardId") int seasonCardId, @Path("customerId") int customerId);
    }

    interface IVenueShopServiceFactory {

        @GET("/?page_label=ajax_content&mode=content")
        Observable<retrofit2.Response<WebContent>> doGetWebcontent(@Query("cms__content_label") String webContentLabel);
    }

    /**
     * Leading-slash paths resolve at the host root; the geofence path lacks the slash and resolves
     * relative to the base URL's path.
     */
    interface IVenueCoreServiceFactory {
        @GET("/api/core/config/address")
        Observable<List<AddressConfiguration>> getAddressConfiguration(@Query("languageCode") String countryCode);

        @GET("api/core/config/geofence")
        Observable<List<GeofenceConf>> getGeofenceConfiguration(@Query("languageCode") String countryCode);

        @POST("/api/core/customer")
        Observable<retrofit2.Response<Token>> createAccount(@Body NewCustomer newCustomer);

        @POST("/api/core/customer/resetpass")
        Observable<ResetPasswordResp> resetPassword(@Body ResetPasswordRequest request);

        @GET("/api/core/customer/{customerId}")
        Observable<Customer> getCustomer(@Path("customerId") final int customerId);

        @POST("/api/core/customer/token")
        Observable<Token> createToken(@Body Login login);

        @GET("/api/core/customer/token")
        Observable<retrofit2.Response<Void>> validateToken();

        /**
         * POST to the same path as the GET in getCustomer, carrying the address DTO as body.
         */
        @POST("/api/core/customer/{customerId}")
        Observable<retrofit2.Response<dk.oblarel.venue.models.venueapi.Error>> updateCustomer(@Path("customerId") int customerId, @Body UpdateAddressDto updateAddressDto);

        @GET("/api/core/customer/paymentcards")
        Observable<List<PaymentCard>> getPaymentCards();

        @POST("/api/core/customer/paymentcards")
        Observable<retrofit2.Response<Void>> addPaymentCard(@Body PaymentUrls paymentUrl);

        @POST("/api/core/customer/pushToken")
        Observable<retrofit2.Response<Void>> postPushToken(@Body PushToken pushToken);

        /**
         * POST with no body; the token is created by the server.
         */
        @POST("/api/core/customer/onetimetoken")
        Observable<OneTimeToken> getOneTimeToken();

        @POST("/api/core/order")
        Observable<OrderTransactionId> createOrder(@Body Order orderList);

        @POST("/api/core/order/{orderId}/ordertransaction/savedcard/{cardId}")
        Observable<OrderTransactionId> payWithSavedCard(@Path("orderId") int orderId, @Path("cardId") int paymentCardId);

        @POST("/api/core/order/{orderId}/ordertransaction")
        Observable<retrofit2.Response<Void>> payOrderWithPaymentMethod(@Path("orderId") int orderId, @Body PaymentUrls paymentUrl);

    }


    /**
     * Kiosk calls under /api/admittance, sharing the host-based client and its headers.
     */
    interface IVenueAdmittanceServiceFactory {

        @GET("/api/admittance/kiosk/sellables")
        Observable<List<Sellable>> getSellables(@Query("categoryId") String category);

        @GET("/api/admittance/kiosk/categories")
        Observable<List<SellableCategory>> getSellablesCategories();

        /**
         * The RedeemProducts body is posted as JSON; only the status comes back.
         */
        @POST("/api/admittance/kiosk/redeem")
        Observable<retrofit2.Response<Void>> redeemSellable(@Body RedeemProducts redeemProducts);
    }
}
