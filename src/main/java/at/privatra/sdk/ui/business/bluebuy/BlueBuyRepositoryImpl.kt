/*
 * Bridges the Bluetooth vending-machine SDK to the UI layer by registering itself as the Bluetooth
 * manager callback and as every found machine's connection and product callback, turning those
 * callbacks into relay state and posted notification events. Found machines collect in a behavior
 * relay that is exposed mapped to VendingMachine, and connect blocks until didConnect publishes a
 * machine with the same ssid. A requestPayment callback posts a payment request whose approve
 * action asks the token manager for approval and finalizes the payment on the connected machine. A
 * dropped product or a disconnect resets all state, so the next scan starts empty.
 */
package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.bluetooth.BCVendingMachine
import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.BCUiBluetoothNotAvailableError
import at.privatra.sdk.ui.business.models.BCUiBluetoothPermissionError
import at.privatra.sdk.ui.business.models.BCUiNoVendingMachineConnectedError
import at.privatra.sdk.ui.business.models.BCUiVendingMachineNotFoundError
import at.privatra.sdk.ui.business.models.map
import at.privatra.sdk.ui.business.models.toPaymentData
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnRequestPayment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnSuccess
import at.privatra.sdk.ui.utils.rx.Nullable
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BlueBuyRepositoryImpl(
    private val bluetoothManager: BCBluetoothManager,
    private val providerRepository: ProviderRepository,
    private val tokenManager: BCTokenManager,
    private val notificationRepository: NotificationRepository
) : BlueBuyRepository,
    BCBluetoothManager.BCBluetoothManagerCallback,
    BCVendingMachine.BCVendingMachineConnectionCallback,
    BCVendingMachine.BCVendingMachineProductCallback {

    /**
     * When set, the first found machine whose ssid equals this value is connected automatically in
     * didFindVendingMachine; reset clears it.
     */
    private var targetSsid: String? = null

    /**
     * Starts as an empty list, so a new subscriber gets a value at once.
     */
    private val vendingMachinesRelay = BehaviorRelay.createDefault<List<BCVendingMachine>>(emptyList())
    /**
     * A publish relay, so only subscribers present when a scan ends see its result.
     */
    private val onScanFinishedRelay = PublishRelay.create<Boolean>()
    /**
     * Wrapped in Nullable because the relay cannot hold null; a null inner value means no machine
     * is connected.
     */
    private val connectedMachineRelay = BehaviorRelay.createDefault(Nullable<BCVendingMachine>(null))

    init {
        // Registered in init, so manager callbacks can arrive before any scan is started.
        bluetoothManager.setCallback(this)
    }

    override fun getVendingMachines(): Observable<List<VendingMachine>> {
        // didFindVendingMachine emits only when the list gained a machine, so each emission it
        // makes passes this filter.
        return vendingMachinesRelay.distinctUntilChanged()
            .map { machines ->
                machines.map { it.toVendingMachine() }
            }
    }

    override fun getConnectedVendingMachine(): Observable<Nullable<VendingMachine>> {
        return connectedMachineRelay
            .map { Nullable(it.value?.toVendingMachine()) }
    }

    override fun getOnScanFinished(): PublishRelay<Boolean> {
        return onScanFinishedRelay
    }

    override suspend fun startScanForVendingMachines(vendingMachineSsid: String?) {
        if (!bluetoothManager.hardwareSupportsBluetooth()) {
            throw BCUiBluetoothNotAvailableError
        }

        // Must run before targetSsid is assigned, since reset sets targetSsid to null and would
        // discard the requested ssid.
        reset()

        targetSsid = vendingMachineSsid
        bluetoothManager.startScanForVendingMachines()
    }

    private fun reset() {
        connectedMachineRelay.accept(Nullable(null))
        vendingMachinesRelay.accept(emptyList())
        targetSsid = null
    }

    override suspend fun stopScanForVendingMachines() {
        bluetoothManager.stopScanForVendingMachines()
    }

    override fun cancelPayment() {
        // Runs on the IO dispatcher without waiting, so the caller returns before the machine is
        // cancelled and disconnected.
        GlobalScope.launch(Dispatchers.IO) {
            connectedMachineRelay.value?.value?.cancelPayment()
            connectedMachineRelay.value?.value?.disconnect()
        }
    }

    override fun disconnect() {
        GlobalScope.launch(Dispatchers.IO) {
            connectedMachineRelay.value?.value?.disconnect()
        }
    }

    override suspend fun connect(vendingMachine: VendingMachine) {
        withContext(Dispatchers.IO) {
            // Looks up the machine by comparing its ssid with the given id; throws if that ssid
            // was not found in the current scan.
            val machine = vendingMachinesRelay.value?.firstOrNull {
                it.ssid == vendingMachine.id
            } ?: throw BCUiVendingMachineNotFoundError
            // Throws if no card provider is set. If no matching didConnect arrives within 30
            // seconds, blockingAwait throws the timeout error out of connect; a didConnect that
            // reports an error leaves the relay unchanged, so connect waits for the timeout. An
            // already connected machine with the same ssid satisfies the wait at once.
            machine.connect(
                providerRepository.cardProvider?.getCurrentBarcode()
                    ?: throw Exception("Card provider not set!")
            )
            // Block until didConnect reports this machine as connected
            connectedMachineRelay
                .filter { it.value?.ssid == machine.ssid }
                .timeout(30L, TimeUnit.SECONDS)
                .take(1L)
                .ignoreElements()
                .blockingAwait()
        }
    }

    /**
     * Throws if no machine is connected; otherwise hands the selection to that machine.
     */
    override suspend fun didSelectProduct(product: BCVendingMachineProduct) {
        (connectedMachineRelay.value?.value
            ?: throw BCUiNoVendingMachineConnectedError)
            .didSelectProduct(product)
    }

    override fun onBluetoothPermissionMissing(missingPermissions: Array<out String>) {
        notificationRepository.post(BCUiBluebuyViewEventOnError(BCUiBluetoothPermissionError))
    }

    override fun didFindVendingMachine(vendingMachine: BCVendingMachine?) {
        vendingMachine?.let {
            val list = vendingMachinesRelay.value?.toMutableList() ?: mutableListOf()
            // Duplicate finds are ignored, so callbacks are set and auto-connect is tried once per
            // machine until the next reset.
            if (!list.contains(it)) {
                vendingMachine.setCallbacks(
                    this,
                    this
                )
                list.add(it)
                vendingMachinesRelay.accept(list)

                if (it.ssid == targetSsid) {
                    // connect can block for up to 30 seconds, so it runs in a coroutine; its
                    // failures are mapped and posted as error events instead of reaching the
                    // Bluetooth callback.
                    GlobalScope.launch {
                        try {
                            connect(it.toVendingMachine())
                        } catch (ex: Exception) {
                            notificationRepository.post(BCUiBluebuyViewEventOnError(ex.map()))
                        }
                    }
                }
            }
        }
    }

    override fun didFinishScanForVendingMachines(
        vendingMachines: MutableList<BCVendingMachine>?,
        error: Exception?
    ) {
        // A non-null result replaces the whole list, dropping anything found before; a null result
        // leaves the list as it is.
        vendingMachines?.let { machines ->
            machines.forEach {
                it.setCallbacks(
                    this,
                    this
                )
            }
            vendingMachinesRelay.accept(machines)
        }

        // For example, a null or empty list sends false and a list with one machine sends true.
        onScanFinishedRelay.accept(!vendingMachines.isNullOrEmpty())
    }

    override fun requestPayment(vendingMachine: BCVendingMachine, error: Exception?) {
        // An error posts only an error event; otherwise a payment request is posted with an
        // approve action and a cancel action.
        error?.let {
            notificationRepository.post(BCUiBluebuyViewEventOnError(it.map()))
        } ?: notificationRepository.post(
            BCUiBluebuyViewEventOnRequestPayment(
                vendingMachine.toPaymentData(
                    {
                        // The approve action uses the machine connected when it runs, not the
                        // vendingMachine argument.
                        val machine = connectedMachineRelay
                            .value?.value ?: throw BCUiNoVendingMachineConnectedError
                        tokenManager.approvePayment(
                            providerRepository.cardProvider?.getCurrentBarcode()
                                ?: throw Exception("Card provider not set!"),
                            machine.token, object : BCTokenManager.BCTokenApproveResultCallback {
                                override fun onError(error: BCTokenException?) {
                                    // A null error posts nothing.
                                    error?.let {
                                        notificationRepository.post(
                                            BCUiBluebuyViewEventOnError(
                                                it.map(),
                                                machine.toPaymentData()
                                            )
                                        )
                                    }
                                }

                                override fun onResult(barcode: String, token: String) {
                                    // The token and the barcode are passed in the opposite order
                                    // from the one they arrive in.
                                    machine.finalizePayment(token, barcode)
                                }
                            }
                        )
                    }, {
                        // Declining reuses cancelPayment, which cancels and disconnects the
                        // connected machine.
                        cancelPayment()
                    }
                )
            )
        )
    }

    override fun didConnect(vendingMachine: BCVendingMachine?, error: Exception?) {
        // On success the given machine, which may be null, becomes the connected machine and
        // releases a waiting connect.
        error?.let {
            notificationRepository.post(BCUiBluebuyViewEventOnError(it.map()))
        } ?: connectedMachineRelay.accept(Nullable(vendingMachine))
    }

    override fun didDropProduct(vendingMachine: BCVendingMachine?, error: Exception?) {
        error?.let {
            notificationRepository.post(
                BCUiBluebuyViewEventOnError(
                    it.map(),
                    vendingMachine?.toPaymentData()
                )
            )
        } ?: notificationRepository.post(BCUiBluebuyViewEventOnSuccess)
        // Runs after both success and failure, clearing the connection, the found machines and the
        // target ssid.
        reset()
    }

    override fun didDisconnect(vendingMachine: BCVendingMachine?, error: Exception?) {
        error?.let {
            notificationRepository.post(
                BCUiBluebuyViewEventOnError(
                    it.map(),
                    vendingMachine?.toPaymentData()
                )
            )
        }
        // Reset happens whether or not the disconnect carried an error.
        reset()
    }
}
