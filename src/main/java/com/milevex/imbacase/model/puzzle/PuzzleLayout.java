/*
 * Describes a puzzle for one skin by the names of the sides it has, taken from the reply's pieces
 * array; each side query is a list membership test.
 */
package com.milevex.imbacase.model.puzzle;

import com.google.gson.annotations.SerializedName;

import com.milevex.imbacase.state.model.CaseItem;

import java.util.List;

public class PuzzleLayout {

    @SerializedName("skin")
    private CaseItem skin;

    @SerializedName("pieces")
    private List<String> pieces;

    public CaseItem getSkin() {
        return skin;
    }

    public boolean isTop() {
        return containsPiece("top");
    }

    public boolean isLeft() {
        return containsPiece("left");
    }

    public boolean isRight() {
        return containsPiece("right");
    }

    public boolean isBottom() {
        return containsPiece("bottom");
    }

    /**
     * Counts list entries, so a duplicated name counts twice; pieces must be non-null for this
     * method and for the side checks.
     */
    public int getPieceCount() {
        return pieces.size();
    }

    private boolean containsPiece(String piece) {
        return pieces.contains(piece);
    }
}
