/*
 * Keeps the SDK's cards in memory, keyed by card reference, on top of
 * TokenSharedPreferencesManager, and refuses every card read or write while no key is set. The map
 * is read from storage with the key on first use and then reused; every change is written back as
 * the whole list with the same key. setKey makes the cache usable, while clear drops both key and
 * map so the next unlock reads storage again. Besides card data it keeps per-card portal URLs,
 * used-token lists and offline barcodes.
 */
package at.privatra.sdk.token;

import android.text.TextUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class CardCache {

    private TokenSharedPreferencesManager storage;
    /**
     * Insertion-ordered map from reference to DTO; null until loadCards runs and set back to null
     * by clear.
     */
    private LinkedHashMap<String, BCTokenDto> cards;

    /**
     * Key for the stored cards; null while the SDK is locked.
     */
    private byte[] key;

    private void resetState() {
        key = null;
        cards = null;
    }

    protected CardCache(TokenSharedPreferencesManager sharedPreferencesManager) {
        storage = sharedPreferencesManager;
        resetState();
    }

    /**
     * Leaves the cached map as it is; only clear forces the cards to be read from storage again.
     */
    protected void setKey(byte[] key) {
        this.key = key;
    }

    protected void clear() {
        resetState();
    }

    /**
     * Each card operation calls this first, so a null key raises BCTokenSDKLockedException before
     * any storage access.
     */
    protected void checkUnlocked() throws BCTokenException {
        if (key == null) {
            throw new BCTokenSDKLockedException();
        }
    }

    /**
     * Reads storage at most once until clear: if cards is already set, nothing is loaded.
     * Duplicate references collapse to the last one read but keep the first one's position, so
     * stored A1, B, A2 become {A: A2, B}.
     */
    private void loadCards() {
        if (cards == null) {
            LinkedList<BCTokenDto> tokenDtos = storage.getCards(key);

            LinkedHashMap<String, BCTokenDto> map = new LinkedHashMap<>();
            for (BCTokenDto token : tokenDtos) {
                map.put(token.getReference(), token);
            }
            cards = map;
        }
    }

    /**
     * LinkedList.push inserts at the front, so the result is in reverse map order: cards stored as
     * A, B, C come back as C, B, A.
     */
    protected List<BCCard> getCards() throws BCTokenException {
        checkUnlocked();
        loadCards();

        LinkedList<BCCard> cardList = new LinkedList<>();
        for (Map.Entry<String, BCTokenDto> entry : cards.entrySet()) {
            cardList.push(entry.getValue().toBCCard());
        }
        return cardList;
    }

    /**
     * An unknown reference returns null rather than throwing.
     */
    protected BCCard getCard(String reference) throws BCTokenException {
        checkUnlocked();
        loadCards();

        BCTokenDto card = cards.get(reference);
        if (card == null) {
            return null;
        }

        return card.toBCCard();
    }

    protected String getPortalUrl(String reference) throws BCTokenException {
        checkUnlocked();
        loadCards();

        BCTokenDto card = cards.get(reference);
        if (card == null) {
            return null;
        }

        return card.getPortalUrl();
    }

    /**
     * The new map is built only from the incoming list, so cards missing from it are dropped and
     * DELETED entries are skipped. A known card is updated in place with copyFrom, keeping the
     * same object. Example: cached {A, B} with incoming [B, C(DELETED), D] gives {B (old object,
     * updated), D}. BCCardState.valueOf throws IllegalArgumentException for a state name that is
     * not a constant.
     */
    protected void replaceCards(LinkedList<BCTokenDto> newTokenDtos) throws BCTokenException {
        checkUnlocked();
        loadCards();

        LinkedHashMap<String, BCTokenDto> map = new LinkedHashMap<>();
        for (BCTokenDto newToken : newTokenDtos) {
            if (BCCardState.valueOf(newToken.getState()) != BCCardState.DELETED) {
                if (cards.containsKey(newToken.getReference())) {
                    BCTokenDto oldToken = cards.get(newToken.getReference());
                    oldToken.copyFrom(newToken);
                    map.put(oldToken.getReference(), oldToken);
                } else {
                    map.put(newToken.getReference(), newToken);
                }
            }
        }
        cards = map;
        storage.setCards(key, new LinkedList<>(cards.values()));
    }

    /**
     * Adds a new card or merges into the existing object, which keeps its map position; no state
     * check is made here.
     */
    protected void updateCard(BCTokenDto cardDto) throws BCTokenException {
        checkUnlocked();
        loadCards();

        if (cards.containsKey(cardDto.getReference())) {
            BCTokenDto oldCardDto = cards.get(cardDto.getReference());
            oldCardDto.copyFrom(cardDto);
        } else {
            cards.put(cardDto.getReference(), cardDto);
        }
        storage.setCards(key, new LinkedList<>(cards.values()));
    }

    /**
     * Storage is written only when an entry was actually removed; an unknown id changes nothing.
     */
    protected void removeCard(String cardId) throws BCTokenException {
        checkUnlocked();
        loadCards();

        BCTokenDto cardDto = cards.remove(cardId);
        if (cardDto != null) {
            storage.setCards(key, new LinkedList<>(cards.values()));
        }
    }

    /**
     * An unknown reference is ignored, with nothing stored or logged.
     */
    protected void setPortalUrl(String reference, String portalUrl) throws BCTokenException {
        checkUnlocked();
        loadCards();

        if (cards.containsKey(reference)) {
            cards.get(reference).setPortalUrl(portalUrl);
            storage.setCards(key, new LinkedList<>(cards.values()));

            BCLog.d("BCTokenCardManager", "Stored portalUrl for " + reference + " in shared preferences " + portalUrl);
        }
    }

    /**
     * Never returns null: an unknown card or a card with no list yields a new empty list, which is
     * not set on the card.
     */
    protected LinkedList<TimestampedIdEntry> getUsedTokens(String reference) throws BCTokenException {
        checkUnlocked();
        loadCards();

        LinkedList<TimestampedIdEntry> usedTokens = null;
        if (cards.containsKey(reference)) {
            usedTokens = cards.get(reference).getUsedTokens();
        }
        if (usedTokens == null) {
            usedTokens = new LinkedList<>();
        }
        return usedTokens;
    }

    protected void clearUsedTokens(String reference) throws BCTokenException {
        checkUnlocked();
        loadCards();

        if (cards.containsKey(reference)) {
            cards.get(reference).setUsedTokens(new LinkedList<>());
            storage.setCards(key, new LinkedList<>(cards.values()));

            BCLog.d("BCTokenCardManager", "Cleared used tokens for " + reference + " in shared preferences");
        }
    }

    /**
     * A card with no list gets a new one, which is set back on the DTO before the whole card list
     * is persisted; unknown references are ignored.
     */
    protected void addUsedToken(String reference, TimestampedIdEntry usedToken) throws BCTokenException {
        checkUnlocked();
        loadCards();

        if (cards.containsKey(reference)) {
            LinkedList<TimestampedIdEntry> usedTokens = cards.get(reference).getUsedTokens();
            if (usedTokens == null) {
                usedTokens = new LinkedList<>();
            }
            usedTokens.add(usedToken);

            cards.get(reference).setUsedTokens(usedTokens);
            storage.setCards(key, new LinkedList<>(cards.values()));

            BCLog.d("BCTokenCardManager", "Stored used tokens for " + reference + " in shared preferences " + TextUtils.join(", ", usedTokens));
        }
    }

    /**
     * Joins barcode values with commas and no spaces, so values x and y give "x,y"; an unknown
     * card or a null list yields an empty string.
     */
    protected String getBarcodesAsString(String cardId) throws BCTokenException {
        checkUnlocked();
        loadCards();

        StringBuilder barcodeStringBuilder = new StringBuilder();
        if (cards.containsKey(cardId)) {
            LinkedList<BCTokenOfflineBarcode> barcodes = cards.get(cardId).getOfflineBarcodes();
            if (barcodes != null) {
                boolean first = true;
                for (BCTokenOfflineBarcode barcode : barcodes) {
                    if (first) {
                        first = false;
                    } else {
                        barcodeStringBuilder.append(",");
                    }
                    barcodeStringBuilder.append(barcode.getBarcode());
                }
            }
        }
        return barcodeStringBuilder.toString();
    }

    /**
     * Unknown card ids are ignored; the TextUtils.join in the log line needs barcodes to be
     * non-null.
     */
    protected void setBarcodes(String cardId, LinkedList<BCTokenOfflineBarcode> barcodes) throws BCTokenException {
        checkUnlocked();
        loadCards();

        if (cards.containsKey(cardId)) {
            cards.get(cardId).setOfflineBarcodes(barcodes);
            storage.setCards(key, new LinkedList<>(cards.values()));

            BCLog.d("BCTokenCardManager", "Stored barcodes for " + cardId + " in shared preferences " + TextUtils.join(", ", barcodes));
        }
    }

    /**
     * pop removes the head, so barcodes are handed out from the front of the list. The shortened
     * list is then persisted through setBarcodes, whose own unlock check and loadCards find
     * everything already loaded. Returns null when the card is unknown or has no barcodes.
     */
    protected String popBarcode(String cardId) throws BCTokenException {
        checkUnlocked();
        loadCards();

        if (cards.containsKey(cardId)) {
            LinkedList<BCTokenOfflineBarcode> barcodes = cards.get(cardId).getOfflineBarcodes();
            if (barcodes != null && barcodes.size() > 0) {
                BCTokenOfflineBarcode barcode = barcodes.pop();
                BCLog.d("BCTokenCardManager", "Pop barcode for " + cardId + ": " + barcode.getTopic());

                setBarcodes(cardId, barcodes);
                return barcode.getBarcode();
            }
        }

        BCLog.d("BCTokenCardManager", "Pop barcode for " + cardId + ": null");
        return null;
    }

    /**
     * Keeps barcodes whose validUntil is strictly after now, in their original order, and drops
     * those without validUntil. Example: with barcodes valid until yesterday, tomorrow and unset,
     * only the second remains. Nothing is written when the list is null or empty.
     */
    protected void removeExpiredBarcodes(String cardId) throws BCTokenException {
        checkUnlocked();
        loadCards();

        BCLog.d("BCTokenCardManager", "Validate barcodes for " + cardId);
        if (cards.containsKey(cardId)) {
            LinkedList<BCTokenOfflineBarcode> barcodes = cards.get(cardId).getOfflineBarcodes();
            if (barcodes != null && barcodes.size() > 0) {
                Date now = new Date();
                LinkedList<BCTokenOfflineBarcode> validBarcodes = new LinkedList<>();
                for (BCTokenOfflineBarcode barcode : barcodes) {
                    if (barcode.getValidUntil() != null && barcode.getValidUntil().after(now)) {
                        validBarcodes.addLast(barcode);
                    }
                }
                setBarcodes(cardId, validBarcodes);
            }
        }
    }
}
