/*
 * Hosts the document list and detail fragments for attachments and drives stepping between them.
 * With the ViewFlipper layout, setDisplayFragment slides forward to a child index, and back slides
 * from child 2 to 1 to 0 before leaving. Without the flipper, a stored position counter is
 * decremented on each back press. An open options dialog fragment takes priority: back pops it,
 * and the option container is hidden half a second later.
 */
package com.soldenor.aconexmobileandroid.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DocsDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.DocsListFragment;
import com.soldenor.aconexmobileandroid.fragment.DocsOptionDialogFragment;

public class AttachemntDocsActivity extends BaseActivity {

	/**
	 * Last index passed to setDisplayFragment; back decrements it only when there is no flipper.
	 */
	private int position = 0;
	/**
	 * Public so fragments can reach the flipper; stays null in layouts that lack it, which selects
	 * the counter-based back logic.
	 */
	public ViewFlipper vf;
	private FrameLayout flContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_docs_activity);

		if (findViewById(R.id.attachment_docs_container) != null) {
			vf = (ViewFlipper) findViewById(R.id.attachment_docs_container);
		}

		if (findViewById(R.id.attachment_doc_option_container) != null) {
			flContainer = (FrameLayout) findViewById(R.id.attachment_doc_option_container);
		}
			DocsListFragment docsListFragment = (DocsListFragment) getFragmentManager()
					.findFragmentById(R.id.attachment_docs_list_fragment);
			DocsDetailFragment docsDetailFragment = (DocsDetailFragment) getFragmentManager()
					.findFragmentById(R.id.attachment_docs_detail_fragment);

	}

	/**
	 * Null-guarded because the option container exists only in some layouts.
	 */
	public void setContainerVisibility(int visibility) {
		if (flContainer != null) {
			flContainer.setVisibility(visibility);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Requires the menu inflated by the base class to have at least two items; swaps the icon
		// of the second one.
		MenuItem item = menu.getItem(1);
		item.setIcon(R.drawable.menu_mail_hvoer);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (vf != null) {
			DocsOptionDialogFragment dialog = ((DocsOptionDialogFragment) getFragmentManager()
					.findFragmentByTag(
							DocsOptionDialogFragment.class.getSimpleName()));
			// A shown options dialog is closed first, so this back press does not also move the
			// flipper.
			if (dialog != null && dialog.isAdded()) {
				getFragmentManager().popBackStack();
				Handler handler = new Handler();
				// The 500 ms delay gives the back-stack pop time to run before the container is
				// hidden.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setContainerVisibility(View.GONE);
					}
				}, 500);
			} else {
				// Left-in and right-out animations make the backward step slide the opposite way
				// from setDisplayFragment.
				vf.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_out));
				// Example: showing child 2 goes to 1, child 1 goes to 0, and at child 0 the
				// activity finishes normally.
				if (vf.getDisplayedChild() == 2) {
					vf.setDisplayedChild(1);
				} else if (vf.getDisplayedChild() == 1) {
					vf.setDisplayedChild(0);
				} else {
						super.onBackPressed();

				}
			}
		} else {
			// Example: position 2 becomes 1 and calls togglePanel; position 1 becomes 0 and leaves
			// the activity.
			position--;
			if (position <= 0) {
					super.onBackPressed();
			} else {
				togglePanel();
			}
		}
	}

	/**
	 * The position is stored before branching, so a later back press counts down from it.
	 */
	public void setDisplayFragment(int position) {
		this.position = position;
		if (vf != null) {
			// Set animation for sliding fagment
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out));
			vf.setDisplayedChild(position);
		} else if (position == 2) {
			togglePanel();
		}
	}

	public void togglePanel() {

	}
}
