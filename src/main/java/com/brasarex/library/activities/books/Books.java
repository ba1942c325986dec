/*
 * Lists books by placing a BooksFragment in the booksContainer frame. onCreate inflates the layout
 * and finds the container, and onCreateActivity then adds the fragment, so the container exists
 * before the transaction. Opening a book is passed straight to the inherited goToBook.
 */
package com.brasarex.library.activities.books;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.BooksFragment;
import com.brasarex.library.model.Book;

public class Books extends BooksActivity implements BooksFragment.BooksFragmentListener {
	private static final String LOG_TAG = "Books";

	private FrameLayout booksContainer;
	private BooksFragment booksFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.books);
		booksContainer = (FrameLayout) findViewById(R.id.booksContainer);
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		initBooks();
	}

	private void initBooks() {
		// replace swaps out any fragment already in the container instead of stacking a second
		// list.
		booksFragment = BooksFragment.newInstance(xmlSkin);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(booksContainer.getId(), booksFragment);
		fragmentTransactionCommit(ft);
	}

	@Override
	public void goToBook(Book book) {
		super.goToBook(book);
	}
}
