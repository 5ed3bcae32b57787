/*
 * Gson model of one item a case can contain, identified by its id for equality and hashing. Its
 * price stays a nullable Float as received, unlike the hundredths-based int prices of the case
 * classes.
 */
package com.milevex.imbacase.state.model;

import com.milevex.imbacase.core.data.JsonHelper;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.model.puzzle.PuzzlePiece;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Objects;

public class CaseItem {

    @SerializedName("id")
    private Integer itemId;

    @SerializedName("name")
    private String name;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("price")
    private Float price;

    @SerializedName("expires_at")
    private String expiresAt;

    @SerializedName("user")
    private User user;

    @SerializedName("puzzle_item_piece")
    private PuzzlePiece puzzlePiece;

    public Integer getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Float getPrice() {
        return price;
    }

    public boolean isCoins() {
        // Locale.US keeps lowercasing stable under locales such as Turkish; an icon_url like
        // "$COINS/x" counts as coins.
        return  getIconUrl() != null && getIconUrl().toLowerCase(Locale.US).startsWith("$coins");
    }

    public org.joda.time.DateTime getExpiresAt() {
        // Parsed anew on each call; null when expires_at is absent.
        return JsonHelper.parse(expiresAt);
    }

    public User getUser() {
        return user;
    }

    public PuzzlePiece getPuzzlePiece() {
        return puzzlePiece;
    }

    public boolean hasPuzzlePiece() {
        return puzzlePiece != null;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two items without an id are equal to each other.
        return o instanceof CaseItem && Objects.equals(itemId, ((CaseItem)o).itemId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(itemId);
    }

}
