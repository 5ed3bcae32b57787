/*
 * Loads the user's puzzles from the trade offers API when the view is created. It fills
 * puzzlesList with one inflated row per puzzle: the skin's icon loaded by Picasso, one marker for
 * each collected side, and a name line with the piece count. The rows are rebuilt from scratch on
 * each result, and an empty result shows emptyText instead.
 */
package com.milevex.imbacase.ui.fragments.puzzles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.model.puzzle.PuzzleLayout;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.util.List;

/**
 * Each puzzle as its skin with the collected pieces shown, laid out like a prize's puzzle piece.
 */
public class PuzzlesFragment extends BaseFragment {

    private ViewGroup puzzlesList;
    private View emptyText;

    public static BaseFragment newInstance() {
        return new PuzzlesFragment();
    }

    @Override
    public int getTitle() {
        return R.string.puzzles_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_puzzles, container, false);
        puzzlesList = view.findViewById(R.id.puzzles_list);
        emptyText = view.findViewById(R.id.empty_text);
        // The request is sent on every onCreateView, so each time the view is recreated the
        // puzzles load again.
        App.getComponent().getTradeOffersApi().loadPuzzles(new EmptyCallback<List<PuzzleLayout>>() {
            @Override
            public void onSuccess(List<PuzzleLayout> result) {
                // The answer can arrive after the view is destroyed. Without this check, show
                // would fill views that no longer exist and call getContext and getString on a
                // fragment that may be detached.
                if (getView() != null) {
                    show(result);
                }
            }

            @Override
            public void onError(AppException error) {
                // Errors go to BaseFragment's handleLoadError without the getView check used on
                // the success path.
                handleLoadError(error);
            }
        });
        return view;
    }

    private void show(List<PuzzleLayout> puzzles) {
        // Clearing first keeps rows from doubling if show runs again on the same container.
        puzzlesList.removeAllViews();
        emptyText.setVisibility(puzzles.isEmpty() ? View.VISIBLE : View.GONE);
        for (PuzzleLayout puzzle : puzzles) {
            // Passing puzzlesList with attachToRoot false gives the row its layout params without
            // adding it; addView at the end of the loop adds it.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.puzzle_piece_view, puzzlesList, false);
            Picasso.with(getContext()).load(puzzle.getSkin().getIconUrl()).into((ImageView) row.findViewById(R.id.root_img));
            // A collected piece shows its side.
            row.findViewById(R.id.left).setVisibility(puzzle.isLeft() ? View.VISIBLE : View.INVISIBLE);
            // INVISIBLE rather than GONE keeps each uncollected side's space in the layout, so the
            // other sides keep their positions.
            row.findViewById(R.id.top).setVisibility(puzzle.isTop() ? View.VISIBLE : View.INVISIBLE);
            row.findViewById(R.id.right).setVisibility(puzzle.isRight() ? View.VISIBLE : View.INVISIBLE);
            row.findViewById(R.id.bottom).setVisibility(puzzle.isBottom() ? View.VISIBLE : View.INVISIBLE);
            ((TextView) row.findViewById(R.id.name)).setText(getString(R.string.puzzle_pieces_template,
                    puzzle.getSkin().getName(), puzzle.getPieceCount()));
            puzzlesList.addView(row);
        }
    }
}
