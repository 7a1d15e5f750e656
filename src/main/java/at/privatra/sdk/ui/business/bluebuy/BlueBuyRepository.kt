/*
 * Defines operations for scanning for vending machines, connecting to one and paying for a chosen
 * product, with scan results and connection state exposed as Rx streams and the long-running steps
 * as suspend functions.
 */
package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.utils.rx.Nullable
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.util.concurrent.TimeoutException

interface BlueBuyRepository {
    fun getOnScanFinished(): PublishRelay<Boolean>
    fun getVendingMachines(): Observable<List<VendingMachine>>
    suspend fun startScanForVendingMachines(vendingMachineSsid: String?)
    suspend fun stopScanForVendingMachines()

    /**
     * Nullable wraps the machine because RxJava 2 streams cannot emit null.
     */
    fun getConnectedVendingMachine(): Observable<Nullable<VendingMachine>>
    @Throws(BCUiError::class, TimeoutException::class)
    suspend fun connect(machine: VendingMachine)
    fun disconnect()

    @Throws(BCUiError::class)
    suspend fun didSelectProduct(product: BCVendingMachineProduct)
    fun cancelPayment()
}
