/*
 * Converts the token REST DTOs into the SDK's model types, with one extension function per DTO.
 * Nested DTOs are mapped by calling the matching child mapper, and optional parts that are absent
 * stay null instead of failing. Enum DTOs are mapped by constant name, so each DTO constant needs
 * a model constant with the same name. Colour strings become packed ARGB ints, or null when
 * Android cannot parse them.
 */
package at.privatra.sdk.token

import android.graphics.Color
import java.util.LinkedList

internal fun BCTokenDtoLimitValue.toBCLimitValue(): BCLimitValue =
    BCLimitValue(p1w, p1d, p4d, p10d)

internal fun BCTokenDtoLimitVelocity.toBCLimitVelocity(): BCLimitVelocity =
    BCLimitVelocity(p1h, p1d)

internal fun BCTokenDtoLimit.toBCLimit(): BCLimit =
    BCLimit(value?.toBCLimitValue(), velocity?.toBCLimitVelocity(), per_tx)

/**
 * An item with a null or blank menuItemUrl becomes INFO, and any other item becomes URL; for
 * example, a menuItemUrl of " " gives INFO.
 */
internal fun BCTokenDtoCardMenuSectionItem.toBCCardMenuSectionItem(): BCCardMenuSectionItem =
    BCCardMenuSectionItem(
        iconUrl, menuItemUrl, label, value,
        if (menuItemUrl.isNullOrBlank()) BCCardMenuItemType.INFO else BCCardMenuItemType.URL
    )

internal fun BCTokenDtoCardMenuSection.toBCCardMenuSection(isWallet: Boolean): BCCardMenuSection {
    val sectionLabel = label
    // The wallet section is keyed by privatraId, not by its own contractId.
    val contractId =
        if (isWallet) privatraId else this.contractId

    val items = LinkedList<BCCardMenuSectionItem>()
    // Items come out in itemsOrder rather than map order, and keys missing from items are skipped.
    // A null itemsOrder gives an empty list even when items has entries.
    itemsOrder?.forEach { itemKey ->
        this.items?.get(itemKey)?.toBCCardMenuSectionItem()?.let { mappedItem -> items.add(mappedItem) }
    }

    return BCCardMenuSection(contractId, sectionLabel, iconUrl, items)
}

/**
 * Only the wallet section passes true, so only that section takes privatraId as its contractId.
 */
internal fun BCTokenDtoCardMenu.toBCCardMenu(): BCCardMenu =
    BCCardMenu(walletSection?.toBCCardMenuSection(true), cardSection?.toBCCardMenuSection(false))

/**
 * valueOf throws IllegalArgumentException when the model enum has no constant with the same name;
 * the other enum mappers below behave the same way.
 */
internal fun BCTokenDtoOverlayAction.toBCOverlayAction() =
    BCOverlayAction.valueOf(name)

internal fun BCTokenDtoOverlayDisplayStrategy.toBCOverlayDisplayStrategy() =
    BCOverlayDisplayStrategy.valueOf(name)

internal fun BCTokenDtoOverlayTarget.toBCOverlayTarget() =
    BCOverlayTarget.valueOf(name)

internal fun BCTokenDtoOverlayButton.toBCOverlayButton() =
    BCOverlayButton(label, action?.toBCOverlayAction(), url, target?.toBCOverlayTarget())

internal fun BCTokenDtoOverlayType.toBCOverlayType() =
    BCOverlayType.valueOf(name)

/**
 * Only the BLOCKER plus ICON combination is rewritten, and a null type or display strategy passes
 * through as null.
 */
internal fun BCTokenDtoOverlay.toBCOverlay(): BCOverlay =
    BCOverlay(
        title, body,
        // A blocker is never shown as an icon, it is displayed immediately instead
        (if (type == BCTokenDtoOverlayType.BLOCKER && displayStrategy == BCTokenDtoOverlayDisplayStrategy.ICON)
            BCTokenDtoOverlayDisplayStrategy.IMMEDIATE
        else displayStrategy)?.toBCOverlayDisplayStrategy(),
        displayStrategyAppearanceDelay,
        type?.toBCOverlayType(),
        primaryButton?.toBCOverlayButton(), secondaryButton?.toBCOverlayButton()
    )

/**
 * Returns the packed ARGB int from Color.parseColor, so "#FF0000" gives 0xFFFF0000. An unparsable
 * string gives null instead of throwing.
 */
internal fun String.toColorInt(): Int? = try {
    Color.parseColor(this)
} catch (e: IllegalArgumentException) {
    null
}

internal fun BCTokenDtoTutorialButtonAction.toBCTutorialButtonAction() =
    BCTutorialButtonAction.valueOf(name)

internal fun BCTokenDtoTutorialPageButton.toBCTutorialPageButton() =
    BCTutorialPageButton(
        title,
        backgroundColor?.toColorInt(),
        fontColor?.toColorInt(),
        url,
        action.toBCTutorialButtonAction()
    )

internal fun BCTokenDtoTutorialPage.toBCTutorialPage() =
    BCTutorialPage(
        title,
        titleColor?.toColorInt(),
        message,
        imageUrl,
        fontColor?.toColorInt(),
        primaryButton?.toBCTutorialPageButton(),
        secondaryButton?.toBCTutorialPageButton()
    )

internal fun BCTokenDtoTutorial.toBCTutorial(): BCTutorial {
    val bcTutorialList = LinkedList<BCTutorialPage>()
    // The pages keep their DTO order.
    pages.forEach { tutorialPage ->
        bcTutorialList.add(tutorialPage.toBCTutorialPage())
    }
    return BCTutorial(
        bcTutorialList,
        paginationPrimaryColor?.toColorInt(),
        paginationSecondaryColor?.toColorInt()
    )
}
