/*
 * Turns touches on a RecyclerView's items into item click and long-click callbacks through a
 * GestureDetector. onInterceptTouchEvent records the child and layout position under each event,
 * and the gesture listener reports them to the ItemClickListener.
 */
package com.milevex.imbacase.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector gestureDetector;
	protected ItemClickListener listener;

	private View touchedChild;
	private int touchedPosition;

	public interface ItemClickListener {
		boolean onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	public RecyclerTouchListener(Context context,
			final ItemClickListener clickListener) {
		gestureDetector = new GestureDetector(context, new TouchGestureListener());
		this.listener = clickListener;
	}

	/**
	 * Intercepts only when a child is under the touch and the detector reports the event handled,
	 * which here happens when onSingleTapUp returns true; intercepting keeps that event from the
	 * item's own views.
	 */
	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		touchedChild = rv.findChildViewUnder(e.getX(), e.getY());
		touchedPosition = rv.getChildLayoutPosition(touchedChild);
		return touchedChild != null && gestureDetector.onTouchEvent(e);
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	protected class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Returns the listener's own answer, so an item listener that returns false lets the tap
		 * pass on to the item's views.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return touchedChild != null && listener.onItemClick(touchedChild, touchedPosition);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (touchedChild != null) {
				listener.onItemLongClick(touchedChild, touchedPosition);
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	}
}
