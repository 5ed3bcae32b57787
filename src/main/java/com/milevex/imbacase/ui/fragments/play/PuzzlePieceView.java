/*
 * Custom view for one puzzle piece: the skin icon and name, plus four edge images, each hidden
 * when the piece lies on that edge. The constructor reads an optional square size and text size
 * from styled attributes, inflates its layout into itself and applies the sizes that were given.
 * setPiece then fills the views from a PuzzlePiece.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.imbacase.AppAttrs;
import com.milevex.imbacase.model.puzzle.PuzzlePiece;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.util.Arrays;

public class PuzzlePieceView extends FrameLayout {
    /**
     * In pixels; -1 means the attribute was absent, and then the layout's own sizes stay.
     */
    private int pieceSize;
    private int pieceTextSize;

    private ImageView rootImage;
    private ImageView leftImage;
    private ImageView topImage;
    private ImageView rightImage;
    private ImageView bottomImage;
    private TextView nameText;
    private ViewGroup imageBlock;

    public PuzzlePieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, AppAttrs.Styleable.PuzzlePieceView, 0, 0
        );
        try {
            // Indexes 0 and 1 follow the order of the styleable array. The finally block recycles
            // the TypedArray even if a read throws.
            pieceSize = attributes.getDimensionPixelSize(0, -1);
            pieceTextSize = attributes.getDimensionPixelSize(1, -1);
        } finally {
            attributes.recycle();
        }
        inflate(getContext(), R.layout.puzzle_piece_view, this);
        rootImage = findViewById(R.id.root_img);
        leftImage = findViewById(R.id.left);
        topImage = findViewById(R.id.top);
        rightImage = findViewById(R.id.right);
        bottomImage = findViewById(R.id.bottom);
        nameText = findViewById(R.id.name);
        imageBlock = findViewById(R.id.img_block);
        if (pieceSize != -1) {
            applyPieceSize();
        }
        if (pieceTextSize != -1) {
            // Set in pixel units because getDimensionPixelSize has already converted the value.
            nameText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pieceTextSize);
        }
    }

    void setPiece(PuzzlePiece piece) {
        Picasso.with(getContext())
                .load(piece.getSkin().getIconUrl())
                .into(rootImage);

        // An edge image shows only where the piece is not on that side. For example, a top-left
        // corner piece hides left and top and shows right and bottom.
        leftImage.setVisibility(piece.isLeft() ? View.GONE : View.VISIBLE);
        topImage.setVisibility(piece.isTop() ? View.GONE : View.VISIBLE);
        rightImage.setVisibility(piece.isRight() ? View.GONE : View.VISIBLE);
        bottomImage.setVisibility(piece.isBottom() ? View.GONE : View.VISIBLE);

        nameText.setText(piece.getSkin().getName());
    }

    private void applyPieceSize() {
        // Makes every image and the image block square at pieceSize. Their layout params already
        // exist because inflate attached them to this view.
        for (View v : Arrays.asList(rootImage, leftImage, rightImage, topImage, bottomImage,
                imageBlock)) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = pieceSize;
            lp.height = pieceSize;
            v.setLayoutParams(lp);
        }
    }
}
