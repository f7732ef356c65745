package com.belberen.mtf.foundation.presentation;

public interface ITextGrid extends IWidget {

	/**
	 * A content provider that is used for a text grid; the user of the grid will
	 * call these methods in order to populate the grid
	 */
	public interface IContentProvider {

		public int getNumberOfRows ();
		/**
		 * The column count is asked per row, so rows may differ in width. getTextAt should only be
		 * called with a column below the count for that row.
		 */
		public int getNumberOfColumns (int row);
		public String getTextAt(int row, int column);
	}

	/**
	 * Gets the content provider for this grid
	 * 
	 * @return the content provider
	 */
	public IContentProvider getContentProvider();

	/**
	 * Sets the content provider
	 * 
	 * @param contentProvider the content provider
	 */
	public void setContentProvider(IContentProvider contentProvider);

	/**
	 * Invalidates the content of the text; this will cause the contents of the
	 * grid to be updated
	 */
	public void invalidateContent();
}
