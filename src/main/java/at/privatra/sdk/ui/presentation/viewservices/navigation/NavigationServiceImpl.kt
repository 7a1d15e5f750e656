/*
 * Turns navigation requests into fragment transactions, bottom sheet actions and outgoing activity
 * intents for the screen that hosts currentFragment. Every fragment operation walks up
 * parentFragment links to the nearest BCUiNavigationHandler and works on that handler's
 * childFragmentManager. Requests from subscribeViewRequest are observed on the Android main thread
 * and passed to executeNavigationRequest. New screens go through navigateTo, which replaces the
 * fragmentContainer content, names back stack entries after the fragment's class and marks the new
 * fragment as primary navigation fragment. The back, root, back-to and payment requests later read
 * those entry names and that primary fragment.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyFragment
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductFragment
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetFragment
import at.privatra.sdk.ui.features.card.cardcell.CardCellFragment
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerFragment
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragmentImpl
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.ui.features.scan.BCUiScanFragment
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialFragment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewFragment
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * currentFragment is the starting point for every handler and bottom sheet lookup; when it is
 * null, hostActivity is null and executeNavigationRequest throws on every request.
 */
class NavigationServiceImpl(
    private val currentFragment: Fragment? = null,
    private val providerRepository: ProviderRepository
) : NavigationService {

    /**
     * Holds every subscription made by subscribeViewRequest, so one dispose call ends them all; in
     * RxJava a disposed CompositeDisposable also disposes anything added to it later.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Read anew on each access, so it follows the fragment's current attachment and is null while
     * the fragment is detached.
     */
    private val hostActivity: FragmentActivity?
        get() = currentFragment?.activity

    /**
     * Returns root itself when it is a handler, otherwise recurses into its parent; for example a
     * fragment nested in a fragment that sits in a handler resolves after two steps, and a tree
     * with no handler ends in null.
     */
    private fun findNavigationHandler(root: Fragment?): BCUiNavigationHandler? {
        if (root == null) {
            return null
        }
        if (root is BCUiNavigationHandler) {
            return root
        }
        return findNavigationHandler(root.parentFragment)
    }

    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Dispatches on the concrete request type; if no handler is found, the fragment and bottom
     * sheet requests do nothing, while the intent requests still run because they only need the
     * activity.
     */
    override fun executeNavigationRequest(navRequest: NavigationRequest) {
        // This check runs before the dispatch, so even requests that never use the activity fail
        // when it is null.
        val activity = this.hostActivity
            ?: throw IllegalStateException("Can not execute navigation request, because context is null.")

        if (navRequest is RootNavigationRequest) {
            // Pop all fragments until first entry.
            val navigationHandler = findNavigationHandler(currentFragment)
            // Pops back to the first back stack entry; popInclusive decides whether that first
            // entry is removed as well.
            navigationHandler?.let {
                val primaryFragment = it.childFragmentManager.primaryNavigationFragment
                if (primaryFragment is BCUiPaymentFragmentImpl) {
                    // Only the payment implementation's view is hidden, and this happens before
                    // the pop is requested.
                    primaryFragment.view?.visibility = View.INVISIBLE
                }
                // getBackStackEntryAt(0) throws on an empty back stack; the catch turns that into
                // a no-op.
                try {
                    it.childFragmentManager.popBackStack(
                        it.childFragmentManager.getBackStackEntryAt(0).id,
                        if (navRequest.popInclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0
                    )
                } catch (e: Exception) {
                    // probably there was no back stack
                }
            }
        } else if (navRequest is BackNavigationRequest) {
            val handler = findNavigationHandler(currentFragment)
            handler?.let {
                // With the PIN screen on top and allowBackFromPin false, back closes the whole
                // activity instead of popping past the PIN screen.
                if (it.childFragmentManager.primaryNavigationFragment is BCUiPinFragment &&
                    !navRequest.allowBackFromPin
                ) {
                    hostActivity?.finish()
                    return
                }
                // A payment screen with no primary child of its own also closes the activity
                // rather than popping.
                if (it.childFragmentManager.primaryNavigationFragment is BCUiPaymentFragment) {
                    val paymentFragmentNavigation = it.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
                    if (paymentFragmentNavigation == null) {
                        hostActivity?.finish()
                        return
                    }
                }
                // Container mode keeps its first entry as the base screen; overlay mode may pop
                // down to empty. Reaching this count closes the activity instead.
                val initialFragmentsCount = when (it.mode) {
                    BCUiNavigationHandler.Mode.CONTAINER -> 1
                    BCUiNavigationHandler.Mode.OVERLAY -> 0
                }
                // Example: in CONTAINER mode, 2 entries means 2 > 1, so one entry is popped; with
                // 1 entry the activity finishes instead.
                if (it.childFragmentManager.backStackEntryCount > initialFragmentsCount) {
                    // The immediate pop makes the primaryNavigationFragment check below see the
                    // state after the pop.
                    it.childFragmentManager.popBackStackImmediate()

                    // Hide the tutorial fragment and pop it as well
                    if (it.childFragmentManager.primaryNavigationFragment is BCUiTutorialFragment) {
                        (it.childFragmentManager.primaryNavigationFragment as? BCUiTutorialFragment)?.view?.visibility = View.INVISIBLE
                        // This second pop is asynchronous, so the tutorial is hidden first and
                        // removed later.
                        it.childFragmentManager.popBackStack()
                    }
                } else {
                    hostActivity?.finish()
                }
            }
        } else if (navRequest is BackToNavigationRequest) {
            val handler = findNavigationHandler(currentFragment)
            handler?.let {
                try {
                    // Flag 0 pops everything above the named entry but keeps that entry; the names
                    // are the class names set by navigateTo.
                    it.childFragmentManager.popBackStack(navRequest.name, 0)
                } catch (e: Exception) {
                    // probably there was no back stack
                }
            }
        } else if (navRequest is DismissBottomSheet) {
            val bottomSheet = findBottomSheet(currentFragment)
            bottomSheet?.dismissAllowingStateLoss()
        } else if (navRequest is DismissBottomSheets) {
            // Gathers the sheet found from this fragment and from each of its ancestors up to the
            // root, then dismisses all of them.
            val bottomSheets = mutableListOf<BottomSheetFragment>()
            val currentFragment = currentFragment
            // add ourself
            findBottomSheet(currentFragment)?.let { bottomSheets.add(it) }
            // add all parents
            currentFragment?.parentFragment?.let { collectBottomSheets(it, bottomSheets) }
            bottomSheets.forEach {
                it.dismissAllowingStateLoss()
            }
        } else if (navRequest is BackBottomSheetNavigationRequest) {
            val bottomSheet = findBottomSheet(currentFragment)
            bottomSheet?.popBackStack()
        } else if (navRequest is MailtoRequest) {
            // Opens the URL with ACTION_VIEW; a failure to start it, such as no app handling the
            // URI, is only logged.
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_VIEW
            sendIntent.data = Uri.parse(navRequest.url)
            try {
                ContextCompat.startActivity(activity, sendIntent, null)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        } else if (navRequest is PhoneRequest) {
            val sendIntent = Intent()
            // ACTION_DIAL fills in the dialer without placing the call.
            sendIntent.action = Intent.ACTION_DIAL
            sendIntent.data = Uri.parse(navRequest.url)
            try {
                ContextCompat.startActivity(activity, sendIntent, null)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        } else if (navRequest is ExternalBrowserRequest) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(navRequest.url))
                ContextCompat.startActivity(activity, intent, null)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        } else if (navRequest is ShareRequest) {
            // Unlike the other intent requests, this one does not catch a failure to start the
            // activity.
            val sendIntent: Intent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/html"
            sendIntent.putExtra(Intent.EXTRA_TEXT, navRequest.content)
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // A null title lets the system chooser show its default heading.
            val shareIntent = Intent.createChooser(sendIntent, null)
            ContextCompat.startActivity(activity, shareIntent, null)
        } else if (navRequest is WebViewNavigationRequest) {
            val fragment = BCUiWebViewFragment.createInstance()
            fragment.load(navRequest.url)

            navigateTo(this, fragment)
        } else if (navRequest is TutorialNavigationRequest) {
            val fragment = BCUiTutorialFragment.createInstance(navRequest.tutorial)
            navigateTo(this, fragment)
        } else if (navRequest is DialogNavigationRequest) {
            val fragment = BCUiDialogFragment.createInstance(navRequest.model)
            navigateTo(this, fragment)
        } else if (navRequest is ScanNavigationRequest) {
            val fragment = BCUiScanFragment.createInstance()
            navigateTo(this, fragment)
        } else if (navRequest is SettingsNavigationRequest) {
            val fragment = BCUiSettingsFragment.createInstance(navRequest.cardMenu)
            navigateTo(this, fragment)
        } else if (navRequest is PinNavigationRequest) {
            val fragment = BCUiPinFragment.createInstance(
                changePin = navRequest.changePin,
                useBiometrics = navRequest.useBiometrics
            )
            navigateTo(this, fragment)
        } else if (navRequest is WelcomePageNavigationRequest) {
            val fragment = BCUiWelcomeFragment.createInstance()
            // addToBackStack false clears the back stack and commits the welcome screen without an
            // entry of its own.
            navigateTo(this, fragment, false)
        } else if (navRequest is ChooseProductNavigationRequest) {
            val fragment = ChooseProductFragment.createInstance(navRequest.machine)
            navigateTo(this, fragment)
        } else if (navRequest is GenericChooserNavigationRequest) {
            val fragment = GenericChooserFragment.createInstance(navRequest.title, navRequest.items)
            // forceReplace lets a chooser replace the primary fragment even when that fragment is
            // of the same class, such as a chooser opened from a chooser.
            navigateTo(this, fragment, true, true)
        } else if (navRequest is GenericChooserFragmentNavigationRequest) {
            val fragment = navRequest.fragment
            navigateTo(this, fragment, true, true)
        } else if (navRequest is BottomSheetNavigationRequest) {
            showBottomSheet(navRequest.model)
        } else if (navRequest is BottomSheetWebViewNavigationRequest) {
            // Only the title settings come from the request; the content is a VAS web view or a
            // plain web view, chosen by useVasWebView.
            val info = BottomSheetModel(
                title = navRequest.title,
                hideTitle = navRequest.hideTitle
            )
            if (navRequest.useVasWebView) {
                val fragment = BCUiVasWebViewFragment.createInstance(null, navRequest.openedFromMainVas)
                fragment.load(navRequest.url)
                info.content = fragment
            } else {
                val fragment = BCUiWebViewFragment.createInstance()
                fragment.load(navRequest.url)
                info.content = fragment
            }

            showBottomSheet(info)
        } else if (navRequest is BottomSheetDialogNavigationRequest) {
            val info = BottomSheetModel(title = navRequest.title)
            info.content = BCUiDialogFragment.createInstance(navRequest.model)

            showBottomSheet(info)
        } else if (navRequest is CardCellNavigationRequest) {
            val fragment = CardCellFragment.createInstance(navRequest.cardId)
            navigateTo(this, fragment)
        } else if (navRequest is CardContainerNavigationRequest) {
            val fragment = CardContainerFragment.createInstance()
            navigateTo(this, fragment)
        } else if (navRequest is PaymentNavigationRequest) {
            // Payment is kept to a single back stack entry: if an entry named after
            // BCUiPaymentFragmentImpl exists, the stack returns to it instead of adding a second
            // payment screen.
            val matchingBackStackEntry = findMatchingBackStackEntry(BCUiPaymentFragmentImpl::class.java.name)
            if (matchingBackStackEntry != null) {
                // The recursive call goes through the BackToNavigationRequest branch, which pops
                // everything above that entry.
                executeNavigationRequest(BackToNavigationRequest(matchingBackStackEntry))
            } else {
                val fragment = BCUiPaymentFragment.createInstance()
                navigateTo(this, fragment)
            }
        } else if (navRequest is BluebuyNavigationRequest) {
            val info = BottomSheetModel(
                title = navRequest.title
            )
            info.content = BCUiBluebuyFragment.createInstance(navRequest.vendingMachineSsid)

            showBottomSheet(info)
        }
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    /**
     * Each emitted request runs on the main thread; under RxJava 2, an exception thrown by
     * executeNavigationRequest ends this subscription and is logged by NavigationErrorConsumer.
     */
    override fun subscribeViewRequest(viewRequest: ViewRequest<NavigationRequest>) {
        disposables.add(
            viewRequest.notifications
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("Navigation request $it was received")
                    executeNavigationRequest(it)
                }, NavigationErrorConsumer))
    }

    /**
     * impl is always this at the call sites shown. Without forceReplace, nothing happens when the
     * primary fragment has the same class as the new one; for example, a second scan request while
     * the scan screen is on top is ignored.
     */
    private fun navigateTo(
        impl: NavigationServiceImpl,
        fragment: Fragment,
        addToBackStack: Boolean = true,
        forceReplace: Boolean = false
    ) {
        val navigationHandler = impl.findNavigationHandler(impl.currentFragment)
        navigationHandler?.let {
            val primaryFragment = it.childFragmentManager.primaryNavigationFragment
            if (primaryFragment?.javaClass != fragment.javaClass ||
                forceReplace) { // avoid replacing a fragment with one of the same class
                // Passing null with the inclusive flag removes every back stack entry before the
                // replace.
                if (!addToBackStack) {
                    try {
                        it.childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    } catch (ex: Exception) {
                        // probably there was no back stack
                    }
                }
                val transaction = it.childFragmentManager.beginTransaction()
                val index = it.childFragmentManager.backStackEntryCount
                transaction.replace(R.id.fragmentContainer, fragment)
                if (addToBackStack) {
                    // The entry name is the fragment's class name, which
                    // findMatchingBackStackEntry and the payment branch match on.
                    transaction.addToBackStack(fragment.javaClass.name)
                }
                // Marking the new fragment as primary is what the back, root and same-class checks
                // read later.
                transaction.setPrimaryNavigationFragment(fragment)
                // The transaction is committed even after the activity's state has been saved, in
                // which case it can be lost when the state is restored.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * If a sheet already exists, its content is swapped in place; otherwise a new sheet is shown
     * under the tag "BottomSheet", the tag findBottomSheet searches for.
     */
    private fun showBottomSheet(model: BottomSheetModel) {
        val handler = findNavigationHandler(currentFragment)
        handler?.let {
            val currentBottomSheet = findBottomSheet(currentFragment)
            if (currentBottomSheet != null) {
                currentBottomSheet.showFragment(model.title, model.content)
            } else {
                val bottomSheet = BottomSheetFragment.createInstance(model)
                bottomSheet.show(it.childFragmentManager, "BottomSheet")
            }
        }
    }

    /**
     * Looks for the tagged sheet in the handler's child manager first, then in the child manager
     * of its primary fragment; a tagged fragment that is not a BottomSheetFragment yields null.
     */
    private fun findBottomSheet(root: Fragment?): BottomSheetFragment? {
        val handler = findNavigationHandler(root)
        handler?.let {
            return (it.childFragmentManager.findFragmentByTag("BottomSheet")
                ?: it.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.findFragmentByTag("BottomSheet")) as? BottomSheetFragment
        }
        return null
    }

    /**
     * Walks from root up to the top fragment and appends the sheet found at each level, in order
     * from innermost to outermost.
     */
    private fun collectBottomSheets(root: Fragment, bottomSheets: MutableList<BottomSheetFragment>) {
        findBottomSheet(root)?.let {
            bottomSheets.add(it)
        }

        root.parentFragment?.let {
            collectBottomSheets(it, bottomSheets)
        }
    }

    /**
     * Scans the handler's back stack from the bottom and returns the given name itself, not an
     * index or id, at the first entry carrying that name; it returns null when there is no handler
     * or no match.
     */
    private fun findMatchingBackStackEntry(canonicalName: String): String? {
        val handler = findNavigationHandler(currentFragment)
        handler?.let {
            for (i in 0 until it.childFragmentManager.backStackEntryCount) {
                val entry = it.childFragmentManager.getBackStackEntryAt(i)
                if (entry.name == canonicalName) {
                    return canonicalName
                }
            }
            return null
        }
        return null
    }

    /**
     * A stateless single instance, used as the onError callback of every subscription.
     */
    private object NavigationErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Timber.e(throwable, "Navigation request failed")
        }
    }
}
