/*
 * Holds a single puzzle side for a skin; unlike PuzzleLayout it carries one piece name, and each
 * side check compares that name with a fixed word.
 */
package com.milevex.imbacase.model.puzzle;

import com.google.gson.annotations.SerializedName;

import com.milevex.imbacase.state.model.CaseItem;

public class PuzzlePiece {

    @SerializedName("skin")
    private CaseItem skin;

    @SerializedName("piece")
    private String piece;

    public CaseItem getSkin() {
        return skin;
    }

    /**
     * Calling equals on the literal makes a null piece return false instead of throwing.
     */
    public boolean isTop() {
        return "top".equals(piece);
    }

    public boolean isLeft() {
        return "left".equals(piece);
    }

    public boolean isRight() {
        return "right".equals(piece);
    }

    public boolean isBottom() {
        return "bottom".equals(piece);
    }
}
