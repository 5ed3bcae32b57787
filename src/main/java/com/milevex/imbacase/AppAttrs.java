package com.milevex.imbacase;

import com.sunwell.csthimble.R;

/**
 * Stands in for R.styleable: the attributes each custom view reads, in the index order it reads
 * them.
 */
public final class AppAttrs {

    public static final class Styleable {

        /**
         * 0 top text, 1 play text, 2 play cost.
         */
        public static final int[] PlayBtnsView = {R.attr.topText, R.attr.playText, R.attr.playCost};

        /**
         * 0 first image, 1 second image.
         */
        public static final int[] FlipImageView = {R.attr.firstImage, R.attr.secondImage};

        /**
         * 0 piece size, 1 piece text size.
         */
        public static final int[] PuzzlePieceView = {R.attr.pieceSize, R.attr.pieceTextSize};
    }
}
