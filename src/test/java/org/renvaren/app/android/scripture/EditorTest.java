/*
 * Robolectric tests of the scripture editor, reached through the launched app's options menu.
 * editor() searches the views depth first for the shown UsfmEditor. click() fires a menu item
 * through the activity shadow and runs the looper. menu() rebuilds a menu, so item visibility
 * reflects the current state. saved() is the Genesis file that editing writes, checked for
 * presence after DONE and for absence after an unchanged Back.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.components.UsfmEditor;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor from the launched app: Edit, insert markers, undo and redo, DONE or Back, and the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	private static UsfmEditor editor(View view)
	{
		// The view counts only when it is a UsfmEditor that is shown. Otherwise its children are
		// searched in order, the loop stops at the first match, and null is returned when there is
		// none.
		UsfmEditor found = view instanceof UsfmEditor && view.isShown() ? (UsfmEditor) view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = editor(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	private static void click(AppMainActivity main, int id)
	{
		shadowOf(main).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Menu menu(AppMainActivity main)
	{
		// A PopupMenu with no anchor gives a throwaway Menu. Running both callbacks on it shows
		// which items the activity would show now.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static File saved(AppMainActivity main)
	{
		return new File(main.getExternalFilesDir(null), "Scripture Editor/01-GEN");
	}

	@Test
	public void editedChapterIsShownAndPreferredAtNextStart()
	{
		AppMainActivity main = AppStartTest.start();
		assertTrue(menu(main).findItem(R.id.menu_edit).isVisible());
		click(main, R.id.menu_edit);
		UsfmEditor editor = editor(main.getWindow().getDecorView());
		assertTrue(menu(main).findItem(R.id.menu_add).isVisible());
		assertEquals("Genesis 1", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).getText().toString());
		assertFalse(menu(main).findItem(R.id.menu_undo).isVisible());
		String text = editor.getText().toString();
		// "very start" is 10 characters long, so the span [k, k+10) at its index k is replaced
		// exactly.
		editor.getText().replace(text.indexOf("very start"), text.indexOf("very start") + 10, "very beginning");
		// "\n\\v 3" is newline, backslash, v, space, 3, so index + 4 puts the caret just before
		// the digit 3. The assertion below shows the subheading still lands on its own line ahead
		// of \v 3.
		editor.setSelection(text.indexOf("\n\\v 3") + 4);
		click(main, R.id.menu_add_subheading);
		// The marker leaves the caret after "\s ", so the typed word becomes the heading text.
		editor.getText().insert(editor.getSelectionStart(), "Light");
		assertTrue(editor.getText().toString().contains("\\f*\n\\s Light\n\\v 3"));
		// One undo removes both the typed word and the inserted marker, and redo brings them back.
		click(main, R.id.menu_undo);
		assertFalse(editor.getText().toString().contains("Light"));
		assertTrue(menu(main).findItem(R.id.menu_redo).isVisible());
		click(main, R.id.menu_redo);
		assertTrue(editor.getText().toString().contains("\\s Light\n"));

		// DONE leaves the editor, shows the edited page and writes the file.
		main.getSupportActionBar().getCustomView().findViewById(R.id.btnDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String page = AppStartTest.pageText(main);
		assertTrue(page, page.contains("very beginning") && page.contains("Light 3 Then God said"));
		assertFalse(page.contains("very start"));
		assertTrue(saved(main).exists());

		// A second start shows the edited text, so the saved file is preferred over the asset.
		page = AppStartTest.pageText(AppStartTest.start());
		assertTrue(page, page.contains("very beginning") && page.contains("Light 3 Then God said"));
	}

	@Test
	public void leavingWithoutChangesWritesNothing()
	{
		AppMainActivity main = AppStartTest.start();
		click(main, R.id.menu_edit);
		click(main, R.id.menu_add_paragraph);
		// The undo returns the text to its original state, so the Back below writes no file.
		click(main, R.id.menu_undo);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(editor(main.getWindow().getDecorView()));
		assertFalse(saved(main).exists());

		// Done with editing: the main bar comes back
		click(main, R.id.menu_edit);
		// Calling onEditDone directly also ends the session's editing state.
		main.onEditDone();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(editor(main.getWindow().getDecorView()));
		assertFalse(main.getSession().isEditing());
	}

	@Test
	public void insertItemsStartALineOrStayInline()
	{
		AppMainActivity main = AppStartTest.start();
		click(main, R.id.menu_edit);
		UsfmEditor editor = editor(main.getWindow().getDecorView());
		// At offset 0 the poetry marker goes before \c 1, followed by a space.
		editor.setSelection(0);
		click(main, R.id.menu_add_poetry);
		editor.setSelection(editor.getText().toString().indexOf("God saw"));
		// The paragraph marker starts a new line, so a newline is inserted before the caret: "\v 4
		// \n\p God saw".
		click(main, R.id.menu_add_paragraph);
		editor.setSelection(editor.getText().toString().indexOf(" Then God said"));
		// The footnote stays inline as "\f + " and " \f*", with the caret between them for the
		// typed note.
		click(main, R.id.menu_add_footnote);
		editor.getText().insert(editor.getSelectionStart(), "note");
		editor.setSelection(editor.getText().toString().indexOf("Evening passed and morning came: that was the first"));
		// "Other" inserts a bare backslash inline, with no newline.
		click(main, R.id.menu_add_other);
		String text = editor.getText().toString();
		assertTrue(text, text.startsWith("\\q1 \\c 1\n"));
		assertTrue(text, text.contains("\\v 4 \n\\p God saw"));
		assertTrue(text, text.contains("\\v 3\\f + note \\f* Then God said"));
		assertTrue(text, text.contains("darkness “night.” \\Evening passed"));
	}
}
