/*
 * Connects the trade URL layout to TradeurlFragment. The constructor looks up each view by id in
 * the given source, stores three of them in the fragment's fields, and attaches listeners that
 * forward editor actions and clicks to the fragment's handlers. It keeps its own reference to
 * every view that got a listener so unbind can detach them. unbind may run only once: it clears
 * the fragment fields, removes all listeners and drops the target, and a second call throws
 * IllegalStateException.
 */
package com.milevex.imbacase.ui.fragments.tradeurl;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class TradeurlFragmentUnbinder<T extends TradeurlFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  private View editorView;

  private View tutorialBtnView;

  private View saveBtnView;

  private View clearBtnView;

  private View pasteBtnView;

  public TradeurlFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tutorialContainer = finder.findRequiredViewAsType(source, R.id.tutorial_container, "field 'tutorialContainer'", ViewGroup.class);
    target.tradeUrlTutorialBtnContainer = finder.findRequiredViewAsType(source, R.id.trade_url_tutorial_btn_container, "field 'tradeUrlTutorialBtnContainer'", LinearLayout.class);
    // The input is looked up once and serves both as the EditText field and as the editor-action
    // source; the raw view is kept so unbind can remove its listener.
    view = finder.findRequiredView(source, R.id.steam_trade_url_input, "field 'steamTradeUrlInput' and method 'onEditorAction'");
    target.steamTradeUrlInput = finder.castView(view, R.id.steam_trade_url_input, "field 'steamTradeUrlInput'", EditText.class);
    editorView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the action id is forwarded, and the fragment's return value decides whether the
        // action counts as handled.
        return target.onEditorAction(actionId
        );
      }
    });
    view = finder.findRequiredView(source, R.id.trade_url_tutorial_btn, "method 'onWhereisitBtnClick'");
    tutorialBtnView = view;
    // A debouncing listener drops repeat taps that arrive before the first is handled; every
    // button here uses the same kind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWhereisitBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.trade_url_save_btn, "method 'onSaveClick'");
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.trade_url_clear_btn, "method 'onClearBtnClick'");
    clearBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClearBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.trade_url_paste_btn, "method 'onPasteBtnClick'");
    pasteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPasteBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tutorialContainer = null;
    target.tradeUrlTutorialBtnContainer = null;
    target.steamTradeUrlInput = null;

    ((TextView) editorView).setOnEditorActionListener(null);
    editorView = null;

    tutorialBtnView.setOnClickListener(null);
    tutorialBtnView = null;

    saveBtnView.setOnClickListener(null);
    saveBtnView = null;

    clearBtnView.setOnClickListener(null);
    clearBtnView = null;

    pasteBtnView.setOnClickListener(null);
    pasteBtnView = null;
    this.target = null;
  }
}
