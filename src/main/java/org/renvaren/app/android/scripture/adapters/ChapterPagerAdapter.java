package org.renvaren.app.android.scripture.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import org.renvaren.app.android.scripture.fragment.ChapterFragment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Serves the ChapterFragment pages of a chapter pager: the pages of the current book (its
 * introduction first), or of the whole collection when swiping between books is on. A page index
 * given to ChapterFragment is within its book; ChapterFragment mirrors it itself for right-to-left
 * order, so positions are only mirrored here where a whole collection is paged.
 */
public class ChapterPagerAdapter extends FragmentStatePagerAdapter
{
	private final Project project;
	private final BookCollection collection;
	private final int chapterCount;
	private final String bookId;
	private final boolean hasIntroduction;
	private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
	private ChapterFragment currentFragment = null;

	public ChapterPagerAdapter(FragmentManager fm, Project project, BookCollection collection, int chapterCount)
	{
		super(fm);
		this.project = project;
		this.collection = collection;
		this.chapterCount = chapterCount;
		Book book = project.getCurrentBook();
		bookId = book.getId();
		hasIntroduction = book.hasIntroduction();
	}

	@Override
	public Fragment getItem(int position)
	{
		String id = bookId;
		int page = position;
		if (isSwipeBetweenBooks())
		{
			boolean rightToLeft = project.getConfig().isRightToLeft();
			int section = rightToLeft ? getCount() - position - 1 : position;
			Book book = collection.getBookAtSection(section);
			id = book.getId();
			page = section - collection.getSectionIndex(book);
			if (rightToLeft)
			{
				int bookPages = project.getChapters(book).size() + (book.hasIntroduction() ? 1 : 0);
				page = bookPages - page - 1;
			}
		}
		return ChapterFragment.newInstance(id, collection.getId(), page);
	}

	@Override
	public int getCount()
	{
		if (isSwipeBetweenBooks())
		{
			return collection.getSectionCount();
		}
		return hasIntroduction ? chapterCount + 1 : chapterCount;
	}

	public int getPageCount()
	{
		return getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		pages.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		pages.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		currentFragment = (ChapterFragment) object;
	}

	/**
	 * The page fragment at an index, or null when that page is not instantiated.
	 */
	public Fragment getFragmentAt(ViewPager pager, int index)
	{
		return pages.get(index);
	}

	public ChapterFragment getCurrentFragment()
	{
		return currentFragment;
	}

	private boolean isSwipeBetweenBooks()
	{
		return project.getConfig().hasFeature("book-swipe-between-books");
	}
}
