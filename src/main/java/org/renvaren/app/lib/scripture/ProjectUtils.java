package org.renvaren.app.lib.scripture;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvaren.app.lib.scripture.display.SplashState;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.validation.BookFiles;
import org.renvaren.app.lib.scripture.validation.ValidationResult;

/**
 * Project set-up steps run while the app starts, off the UI thread.
 */
public class ProjectUtils
{
	private static final String CONFIG_EXTENSION = ".cfg";

	/**
	 * The first top-level asset whose name ends in ".cfg", or "" when there is none.
	 */
	public static String findConfigFile(List<String> topLevelAssetNames)
	{
		for (String name : topLevelAssetNames)
		{
			if (name.endsWith(CONFIG_EXTENSION))
				return name;
		}
		return "";
	}

	/**
	 * Checks that there is a book collection, that every collection has books, and that each book
	 * has an id unique in its collection and a readable file.
	 */
	public static ValidationResult validate(BookFiles files, Project project)
	{
		if (project.getBookCollections().isEmpty())
			return new ValidationResult("No book collection configured");
		for (BookCollection collection : project.getBookCollections())
		{
			if (collection.getBooks().isEmpty())
				return new ValidationResult("No books in collection " + collection.getId());
			Set<String> ids = new HashSet<String>();
			for (Book book : collection.getBooks())
			{
				if (!ids.add(book.getId()))
					return new ValidationResult("Book " + book.getId() + " appears twice in collection " + collection.getId());
				if (!files.bookFileExists(book.getFilename()))
					return new ValidationResult("Book file not found: " + book.getFilename());
			}
		}
		return new ValidationResult(null);
	}

	/**
	 * Shows the main collection when no collection is displayed yet.
	 */
	public static void setupProject(Project project)
	{
		if (project.getDisplayedCollections().isEmpty() && project.getBookCollection() != null)
			project.getDisplayedCollections().add(project.getBookCollection());
	}

	/**
	 * The book with that id in the main collection, else the collection's first book; null when the
	 * project has no book.
	 */
	public static Book findBook(Project project, String bookId)
	{
		BookCollection collection = project.getBookCollection();
		if (collection == null)
			return null;
		Book book = collection.getBook(bookId);
		return book != null ? book : collection.getFirstBook();
	}

	/**
	 * Reads the editor copy of a book (always SFM, UTF-8). Returns false when it cannot be read.
	 */
	public static boolean loadBookFromFile(String absolutePath, Book book, Project project)
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(absolutePath), "UTF-8"));
			try
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					lines.add(line);
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			return false;
		}
		new SfmConverter(project.getConfig().getSfmOptions()).readBook(lines, book);
		return true;
	}

	/**
	 * Renders the book's cover page ahead for the splash screen, when the book has one.
	 */
	public static void prepareBook(Book book, SplashState state)
	{
		if (book.hasIntroduction())
			state.addCoverPage(book);
	}
}
