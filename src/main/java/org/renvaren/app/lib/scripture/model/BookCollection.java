package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of books (one translation). For swiping between books it numbers the sections of
 * all its books in a row; a book's sections are its introduction, if any, and its chapters.
 */
public class BookCollection
{
	private final String id;
	private String name = "";
	private final List<Book> books = new ArrayList<Book>();

	public BookCollection(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<Book> getBooks()
	{
		return books;
	}

	public Book getBook(String bookId)
	{
		for (Book book : books)
		{
			if (book.getId().equals(bookId))
				return book;
		}
		return null;
	}

	public Book getFirstBook()
	{
		return books.isEmpty() ? null : books.get(0);
	}

	public int indexOf(Book book)
	{
		return books.indexOf(book);
	}

	private static int countSections(Book book)
	{
		return book.getChapters().size() + (book.hasIntroduction() ? 1 : 0);
	}

	public int getSectionCount()
	{
		int count = 0;
		for (Book book : books)
		{
			count += countSections(book);
		}
		return count;
	}

	/**
	 * The index of the book's first section in the collection.
	 */
	public int getSectionIndex(Book book)
	{
		int index = 0;
		for (Book other : books)
		{
			if (other == book)
				break;
			index += countSections(other);
		}
		return index;
	}

	public Book getBookAtSection(int sectionIdx)
	{
		int end = 0;
		for (Book book : books)
		{
			end += countSections(book);
			if (sectionIdx >= 0 && sectionIdx < end)
				return book;
		}
		return null;
	}
}
