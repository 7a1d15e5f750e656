package at.privatra.sdk.ui.features.settings

import android.os.Bundle
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.loadInto
import at.privatra.sdk.ui.presentation.extensions.setDivider

import com.bumptech.glide.Glide

import io.reactivex.disposables.CompositeDisposable

import java.util.LinkedList

import org.koin.androidx.viewmodel.ext.android.stateViewModel

/**
 * The [BCUiSettingsFragmentImpl] view is responsible for showing
 * the wallet summary, wallet menu items, card summary and card menu items.
 */
internal class BCUiSettingsFragmentImpl : BCUiSettingsFragment(), KoinComponent {

    companion object {
        /**
         * Bundle key of the card menu argument.
         */
        private const val EXTRA_CARD_MENU = "EXTRA_CARD_MENU"

        /**
         * The card menu travels as a fragment argument, which the framework keeps across
         * recreation, so onViewCreated can read it again after a rotation or restore.
         */
        fun createInstance(cardMenu: BCCardMenu): BCUiSettingsFragment {
            return BCUiSettingsFragmentImpl().apply {
                // Sized for the one entry it ever holds, the card menu under EXTRA_CARD_MENU.
                Bundle(1).also {
                    it.putParcelable(EXTRA_CARD_MENU, cardMenu)
                    this.arguments = it
                }
            }
        }
    }

    /**
     * A [CompositeDisposable] responsible for the subscriptions.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Lazy delegate to inject a [BCUiSettingsViewModel] using Koin.
     */
    private val viewModel: BCUiSettingsViewModel by stateViewModel()

    /**
     * Called to do initial creation of a fragment.
     * This is called after onAttach(Activity) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     * The onCreate method gets called only the first time
     * a fragment gets initialized.
     *
     * @param savedInstanceState of this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Initialize koin injection modules with the used context.
        InjectionModules.init(requireContext())

        // Injection modules are set up before the base class onCreate runs. The lazy viewModel is
        // first read in onViewCreated, after both.
        super.onCreate(savedInstanceState)

        // Set the theme before the View is created.
        activity?.setTheme(R.style.BCUi_Theme)

        // Initialize the empty CompositeDisposable.
        disposables = CompositeDisposable()

    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * It is recommended to only inflate the layout in this method and
     * move logic that operates on the returned View to onViewCreated(View, Bundle).
     *
     * If you return a View from here, you will later be called in onDestroyView()
     * when the view is being released.
     *
     * @param inflater the LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container if non-null, this is the parent view that the fragments UI should be attached to.
     * The fragment should not add the view itself, but this can be used to generate the LayoutParams
     * of the view,
     * @param savedInstanceState if non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragments UI, or null.
     */
    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {

        // Inflate the fragment.
        return inflater.inflate(R.layout.bcui_fragment_settings, container, false)

    }

    /**
     * Called when the fragment is no longer in use.
     */
    override fun onDestroy() {

        // Dispose any subscription held by the CompositeDisposable.
        disposables.dispose()

        // Make sure to destory the fragment.
        super.onDestroy()

    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their
     * view hierarchy has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view of this fragment.
     * @param savedInstanceState if non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(

        view: View,
        savedInstanceState: Bundle?

    ) {

        // Make sure to create the view.
        super.onViewCreated(view, savedInstanceState)

        // IMPORTANT: At this point we should retrieve the passed in card menu argument.
        // From this bundle we get the super wallet and card menu items.
        arguments?.apply {

            // Retrieve the card menu from the bundle using the EXTRA_CARD_MENU key.
            val parcelable = getParcelable<BCCardMenu>(EXTRA_CARD_MENU)

            // Throw an exception when the parcelable is null.
            parcelable ?: throw Exception("Card menu not set!")

            // Use the parcelable as the menu argument.
            viewModel.cardMenu = parcelable

        }

        // Here we bind the relevant wallet properties onto the two card views.
        requireView().findViewById<RecyclerView>(R.id.walletItems)?.bindItemList(viewModel.getWalletItems())
        // These reads expect cardMenu to have been assigned above. When arguments is null, that
        // block is skipped without throwing and the view model keeps its earlier cardMenu. A
        // missing view is skipped by the safe call instead of failing.
        requireView().findViewById<CardView>(R.id.walletMenu)?.visibility = viewModel.getWalletSectionVisibility()
        requireView().findViewById<RecyclerView>(R.id.cardItems)?.bindItemList(viewModel.getCardItems())
        // Section visibility is taken as given from the view model, so an empty or absent item
        // list does not hide its card here.
        requireView().findViewById<CardView>(R.id.cardMenu)?.visibility = viewModel.getCardSectionVisibility()

        // At last we bind the summary views.
        bindSummaryViews()

    }

    /**
     * Use this method to bind the summary text views,
     * with the wallet and card menu property values.
     */
    private fun bindSummaryViews() {

        // Bind the wallet display name value of the menu.
        requireView().findViewById<TextView>(R.id.walletDisplayName)?.text =
            viewModel.getWalletDisplayName()

        // Bind the wallet unique ID value of the menu.
        requireView().findViewById<TextView>(R.id.walletUniqueId)?.text =
            viewModel.getWalletUniqueId()

        // Load the wallet icon.
        when (val url = viewModel.getWalletIconUrl()) {
            // Without a wallet icon URL the image view is left untouched, keeping whatever the
            // layout shows.
            null -> {}
            else -> when {
                // Only this scheme is turned into a Uri. Any other string, including http(s) URLs,
                // goes to the String overload below.
                url.startsWith("android.resource://") -> {
                    Glide.get(requireContext()).loadInto(
                        // NOTE: We parse the URL here into a URI, to check whether we should load
                        // the drawable by using the drawable resource id, instead of using a URL.
                        Uri.parse(url), requireView().findViewById<ImageView>(R.id.walletIcon)
                    )
                }
                else -> {
                    // Plain string URLs are handed to Glide as they are.
                    Glide.get(requireContext()).loadInto(
                        url, requireView().findViewById<ImageView>(R.id.walletIcon)
                    )
                }
            }
        }

        // Bind the card display name value of the menu.
        requireView().findViewById<TextView>(R.id.cardDisplayName)?.text =
            viewModel.getCardDisplayName()

        // Bind the card unique ID value of the menu.
        requireView().findViewById<TextView>(R.id.cardUniqueId)?.text =
            viewModel.getCardUniqueId()

        // Finally load the card icon.
        viewModel.getCardIconUrl()?.apply {

            // Unlike the wallet icon, the card icon is always passed as a string, even for an
            // android.resource URL, and a null URL leaves the view untouched.
            Glide.get(requireContext()).loadInto(
                this, requireView().findViewById<ImageView>(R.id.cardIcon)
            )

        }

    }

    /**
     * Use this method to bind the menu item list and assign
     * the load lambda onto the [SettingsAdapter] for the
     * event propagation.
     *
     * @param items that are bound on the view and used as the list items
     * on the [SettingsAdapter].
     */
    private fun RecyclerView.bindItemList(items: LinkedList<BCCardMenuSectionItem>?) {

        // Initialize the layout manager for the list.
        layoutManager = LinearLayoutManager(requireContext())

        // Set the items on the recycler view adapter.
        items?.also {

            // Initialize and assign the items onto the adapter.
            adapter = SettingsAdapter(it) { title, url ->
                // Forward the selected item to the view model.
                viewModel.onLoad(title, url)
            }

        }

        // Set the divider for the list.
        setDivider()

        // Disable nested scrolling.
        ViewCompat.setNestedScrollingEnabled(this, false)

    }

}
